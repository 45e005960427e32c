package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SyncSession extends MemberInfo
{
    private Vector pending2;
    private Object[] workItems;
    private Object[] payload;
    private String serverHost;
    private int serverPort;
    public Object response;
    private Throwable failure;
    private String accountName;

    public SyncSession(int status, String name, String info)
    {
        super(status, name, info);
        this.sizeHint = 1;
        this.pending2 = StreamSession.borrowVector();
        StringUtil group = new StringUtil(this, 0, Config2.text(935));
        group.checked = true;
        this.defaultGroup = group;
        this.serverHost = Config2.emptyText();
        this.accountName = Config2.emptyText();
    }

    public final int getModifiers()
    {
        return 2;
    }

    private String nextRequestId()
    {
        StringBuffer buf = StreamSession.borrowStringBuffer();
        buf.append('m').append(++this.mode);
        return StreamSession.toStringAndRelease(buf);
    }

    public SyncSession(MessageBuilder builder)
    {
        super(builder);
        this.pending2 = StreamSession.borrowVector();
        int i = builder.readSmallInt();
        while (--i >= 0)
        {
            Action grp = new StringUtil(this, builder);
            addGroup(grp);
        }
        StringUtil group = new StringUtil(this, builder).normalize();
        group.checked = true;
        this.defaultGroup = group;
        this.serverHost = builder.readString();
        this.serverPort = builder.readInt();
        this.accountName = builder.readString();
    }

    public final MemberInfo write(MessageBuilder builder, boolean iconsFirst, boolean recursive)
    {
        super.write(builder, iconsFirst, recursive);
        builder.writeString(this.serverHost).writeInt(this.serverPort).writeString(this.accountName);
        return this;
    }

    private String responseText()
    {
        Object value = this.response;
        MainController.onStop();
        return (String) value;
    }

    public final Action createPrimaryGroup()
    {
        return new StringUtil(this, -1, Config2.text(936));
    }

    public final Action createTertiaryGroup()
    {
        return new StringUtil(this, -1, Config2.text(938));
    }

    public final Action createSecondaryGroup()
    {
        return new StringUtil(this, -1, Config2.text(937));
    }

    public final Action createQuaternaryGroup()
    {
        return new StringUtil(this, -1, Config2.text(939));
    }

    public final int reset()
    {
        closeSession();
        this.deadline = this.timeoutMillis = 0L;
        onDisconnected();
        return 0;
    }

    private final void scheduleTimeout()
    {
        this.deadline =
        System.currentTimeMillis() + (this.timeoutMillis =
                StringUtil.useShortKeepAlive() ? 25000L : 60000L);
    }

    private final int sendBytes(byte[] data)
    {
        scheduleTimeout();
        return sendRaw(new MessageBuilder().appendBytes(data));
    }

    private int sendMessage(XmlElement elem)
    {
        return sendRaw(elem.serialize());
    }

    private int sendQuery(XmlElement elem)
    {
        return sendMessage(elem.setAttr(131595, nextRequestId()));
    }

    public final void enqueue(XmlElement elem)
    {
        Vector queue = this.pending2;
        synchronized (queue)
        {
            queue.addElement(elem);
        }
    }

    private final void releaseWorkItems()
    {
        this.buffer.reset();
        UiActions.storeObject(this.workItems);
    }

    private static void clearArray(Object[] arr)
    {
        if (arr != null)
        {
            arr[0] = null;
        }
    }

    public final void setFailure(Throwable t)
    {
        if (this.status == 2)
        {
            this.failure = t;
        }
    }

    public final void setServer(String host, int port)
    {
        if (this.status == 2)
        {
            this.serverPort = port;
            this.serverHost = host;
        }
    }

    private final boolean isSecureScheme()
    {
        if (this.name.endsWith(Config2.text(660720)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void doStart()
    {
        switch (this.status)
        {
            case 0:
                releaseWorkItems();
                clearArray(this.payload);
                this.payload = null;
                this.failure = null;
                this.phase = 0;
                break;

            case 1:
                this.phase = 10;
                if (TextUtils.isNotEmpty(this.serverHost))
                {
                    this.status = 3;
                }
                else
                {
                    this.status = 2;
                    this.payload = DnsResolver.resolve(this);
                }
                Action.redrawPending = true;
                break;

            case 2:
                this.phase = 20;
                if (TextUtils.isNotEmpty(this.serverHost))
                {
                    this.status = 3;
                }
                else if (this.failure != null)
                {
                    handleError(this.failure);
                }
                Action.redrawPending = true;
                break;

            case 3:
                this.phase = 30;
                this.mode = 0;
                StringBuffer buf = StreamSession.borrowStringBuffer();
                buf.append(this.serverHost).append(':').append(this.serverPort);
                String address = StreamSession.toStringAndRelease(buf);
                this.session = new DnsResolver(address);
                this.status = 4;
                if (isSecureScheme())
                {
                    MainController.connectAsync(this);
                }
                Action.redrawPending = true;
                break;

            case 4:
                releaseWorkItems();
                this.phase = 40;
                if (isSecureScheme())
                {
                    if (this.response == null)
                    {
                        break;
                    }
                    if (this.response instanceof Throwable)
                    {
                        failConnect();
                        break;
                    }
                }
                if (this.session.getState() == 2)
                {
                    this.phase = 50;
                    this.status = 5;
                    this.workItems = UiActions.attach(this);
                    Action.redrawPending = true;
                    sendRequestHeader();
                }
                else if (this.session.getState() <= 0)
                {
                    closeSession();
                }
                Action.redrawPending = true;
                break;

            default:
                XmlElement msg;
                processWorkItems();
                msg = pollMessage();
                if (msg != null)
                {
                    dispatch(msg);
                    Action.redrawPending = true;
                    Action.dirty = true;
                }
                break;
        }
        if (this.pendingCount != 0 && this.session != null && this.session.getState() == 0)
        {
            this.status = 0;
            closeSession();
            this.pendingCount = reset();
        }
        // keep-alive once the deadline has passed
        if (this.timeoutMillis > 0L &&
                CommandDispatcher.isPast(this.deadline))
        {
            sendBytes(new byte[]
                      {
                          32
                      });
        }
    }

    private void handleError(Throwable e)
    {
        StreamSession.reportError(this, e.toString());
        closeSession();
        this.pendingCount = reset();
    }

    private final void dispatch(XmlElement elem)
    {
        String tag = elem.tagName;
        if (StringUtil.equalsConst(857214, tag))
        {
            return;
        }
        if (StringUtil.equalsConst(988645, tag))
        {
            handleQuery(elem);
        }
        else if (StringUtil.equalsConst(595444, tag))
        {
            handleLink(elem);
        }
        else if (StringUtil.equalsConst(464381, tag))
        {
            sendRequestHeader();
        }
        else if (StringUtil.equalsConst(529924, tag))
        {
            handleNodeUpdate(elem);
        }
        else if (StringUtil.equalsConst(460987, tag))
        {
            handleNotice(elem);
        }
        else if (StringUtil.equalsConst(464396, tag))
        {
            handleStreamEnd();
        }
        else if (StringUtil.equalsConst(136517, elem.tagName))
        {
            if (handleRedirect(elem)) return;
            if (handleCallback(elem)) return;
            if (handleBusy(elem)) return;
            if (handleSync(elem)) return;
            if (handleAck(elem)) return;
            if (handleAck2(elem)) return;
        }
    }

    private final XmlElement pollMessage()
    {
        Vector queue = this.pending2;
        return (XmlElement) TextUtils.poll(queue);
    }

    private final void processWorkItems()
    {
        this.session.readOutput(this.buffer);
        UiActions.reportReceived(this, this.buffer.size);
        UiActions.deliver(this.workItems, this.buffer);
    }

    public final void sendError(String reqId, int errorCode)
    {
        if (!isConnected())
        {
            StreamSession.showError(305);
            return;
        }
        int st = errorCode == 0 ? 594839 : (errorCode == 1 ? 660375 : 791445);
        XmlElement err = XmlElement.create(529924)
                         .setAttr(131635, reqId).setType(st)
                         .addChild(XmlElement.create(267541).setNamespace(2036986).setText((Object) this.statusText));
        sendMessage(err);
    }

    public final void setLevel(int level)
    {
        int mode = 1;
        switch (level)
        {
            case 0:
                mode = 1;
                break;
            case 1:
                mode = 4;
                break;
            case 2:
                mode = 2;
                break;
            case 3:
                mode = 5;
                break;
            case 4:
                mode = 3;
                break;
            default:
                checkNotStartedAlt();
                return;
        }
        if (isConnected())
        {
            sendModeChange(mode);
        }
        else
        {
            this.sizeHint = mode;
            if (isConnecting())
            {
                return;
            }
            connect(0);
        }
    }

    private final void sendModeChange(int newMode)
    {
        this.pendingCount = newMode;
        XmlElement mode = XmlElement.create(529924);
        int tag = 0;
        switch (newMode)
        {
            case 1:
                tag = 529;
                break;
            case 2:
                mode.setAttrId(267822, 267737);
                tag = 531;
                break;
            case 3:
                mode.setType(594888);
                break;
            case 4:
                mode.setAttrId(267822, 262813);
                tag = 530;
                break;
            case 5:
                mode.setAttrId(267822, 202207);
                tag = 532;
                break;
            case 6:
                mode.setAttrId(267822, 136669);
                tag = 535;
                break;
        }
        if (tag != 0)
        {
            mode.setNamedAttr(Config2.text(530029), Config2.text(65747));
            mode.setAttrId(395343, tag);
            mode.newChild(267541, 2036986).setText((Object) this.statusText);
        }
        sendMessage(mode);
    }

    public final int renameItem(String oldName, String newName)
    {
        int r = super.renameItem(oldName, newName);
        if (0 != r)
        {
            return r;
        }
        this.serverHost = Config2.emptyText();
        return 0;
    }

    public final int applyLevel(int level)
    {
        this.sizeHint = level;
        if (isConnected())
        {
            sendModeChange(level);
            return 0;
        }
        if (isConnecting())
        {
            return 393;
        }
        return connect(0);
    }

    public final int onItemCreate(ListItem item)
    {
        return 833;
    }

    public final int onItemUpdate(ListItem item)
    {
        return 833;
    }

    public final int onItemDelete(ListItem item)
    {
        return 833;
    }

    public final ListItem findItem(String name)
    {
        return null;
    }

    public final int getSlots()
    {
        if (this.status > 0 && this.status < 100)
        {
            return 382;
        }
        return colorForState(this.pendingCount);
    }

    private void sendRequestHeader()
    {
        sendBytes(new MessageBuilder().appendConst(8131688)
                  .append(StringUtil.domainOf(this.name)).appendConst(136803).toBytes());
    }

    private final String buildAuthHeader()
    {
        return new MessageBuilder().append(this.userName).appendChar(64)
               .append(this.serverHost).asString();
    }

    public final int validate()
    {
        return 398431;
    }

    private ContactItem handleSettings(String item)
    {
        MainController.onShow();
        return (ContactItem) findByKey((Object) item);
    }

    public final int validateChange(ListItem item, Object[] value)
    {
        int r = super.validateChange(item, value);
        if (0 != r)
        {
            return r;
        }
        MainController.onStop();
        String key = ((ContactItem) item).name2;
        Object primary = value[0];
        MainController.onStop();
        return sendRosterItem(key, (String) primary, findGroupFor(item).title);
    }

    public final int checkMove(ListItem item, Action dropTarget, Action groupHint)
    {
        int r = super.checkMove(item, dropTarget, groupHint);
        if (0 != r)
        {
            return r;
        }
        MainController.onStop();
        String key = ((ContactItem) item).name2;
        return sendRosterItem(key, item.getNickname(), groupHint.title);
    }

    public final int validateRemove(ListItem item)
    {
        if (!isConnected())
        {
            return 305;
        }
        String reqId = nextRequestId();
        MainController.onStop();
        Config2.put(1196, TextUtils.pair(reqId, ((ContactItem) item).getData()));
        // the query below reuses the same request id
        this.mode--;
        return sendQuery(XmlElement.create(136517)
                         .setType(196644).setAttr(131635, item.getId())
                         .withChild(333347, 660943));
    }

    public final int handleCommandCode(Object key)
    {
        return 0;
    }

    public final int checkNotStarted()
    {
        if (!isConnected())
        {
            StreamSession.showError(305);
            return 0;
        }
        String id = UiActions.inputAddress();
        sendRosterItem(id, UiActions.inputNickname(), UiActions.inputGroup());
        sendError(id, 0);
        sendError(id, 1);
        return 0;
    }

    private final int sendRosterItem(String id, String email, String name)
    {
        XmlElement elem = buildPayload(id, email, name);
        return sendQuery(elem);
    }

    private static XmlElement buildPayload(String id, String email, String name)
    {
        XmlElement user = XmlElement.create(330730)
                          .setNamespace(1054014);
        XmlElement spec = XmlElement.create(267841)
                          .setAttr(198410, id)
                          .setAttr(262617, email)
                          .setAttr(792140, email == null ? Config2.text(398941) : null);
        if (name != null && !StringUtil.equalsConst(459390, name))
        {
            spec.setNamedAttr(Config2.text(333400), name);
        }
        XmlElement entity = XmlElement.create(136517).setType(200492)
                            .addChild(user.addChild(spec));
        return entity;
    }

    public final int checkItemRemoval(ListItem item)
    {
        MainController.onStop();
        if (!isConnected())
        {
            StreamSession.showError(305);
        }
        else
        {
            String id = item.getId();
            sendRosterItem(id, null, null);
        }
        return 0;
    }

    public final int sendChange(ContactItem item, int status)
    {
        MainController.onStop();
        if (!isConnected())
        {
            return 305;
        }
        Action grp = findGroupFor(item);
        String name = this.ungrouped == grp ||
                      item.temporary ? Config2.text(459390) : grp.title;
        sendRosterItem(item.name2, item.getNickname(), name);
        return status;
    }

    public final int checkNotStartedAlt()
    {
        int r = super.checkNotStartedAlt();
        if (0 != r)
        {
            return r;
        }
        closeSession();
        this.pendingCount = reset();
        this.payload = null;
        this.failure = null;
        this.phase = 0;
        releaseWorkItems();
        return 0;
    }

    private StringUtil findEntry(String id)
    {
        MainController.onOpened();
        Vector list = this.entries;
        for (int i = TextUtils.size(list); --i >= 0;)
        {
            StringUtil cur = (StringUtil) list.elementAt(i);
            if (StringUtil.sameText(id, cur.title))
            {
                return cur;
            }
        }
        return null;
    }

    public final int addItem(String item)
    {
        MainController.onShow();
        int r = super.addItem(item);
        if (0 != r)
        {
            return r;
        }
        StringUtil existing = findEntry(item);
        if (existing == null)
        {
            existing = new StringUtil(this, 1, item);
            this.entries.addElement(existing);
        }
        return 0;
    }

    public final int checkGroupRemoval(Action grp)
    {
        MainController.onStop();
        int r = super.checkGroupRemoval(grp);
        if (0 != r)
        {
            return r;
        }
        TextUtils.remove(this.entries, grp);
        return 0;
    }

    public final int checkGroupName(Action grp, String name)
    {
        MainController.onShow();
        MainController.onStop();
        int r = super.checkGroupName(grp, name);
        if (0 != r)
        {
            return r;
        }
        if (TextUtils.size(grp.items) == 0)
        {
            grp.updateTitle(name);
            return 0;
        }
        return 833;
    }

    public final int sendChatMessage(ListItem item, String cid, long time)
    {
        int r = super.sendChatMessage(item, cid, time);
        if (0 != r)
        {
            return r;
        }
        this.numberCount++;
        return sendMessage(XmlElement.create(460987)
                           .setAttr(131635, item.getId()).setType(262813)
                           .addChild(XmlElement.create(265448).setText((Object) cid))
                           .withChild(398888, 2430233));
    }

    private final boolean handleAck(XmlElement elem)
    {
        XmlElement outer = elem.findChild(330730, 1119566);
        if (outer != null && StringUtil.equalsConst(196644, elem.getType()))
        {
            outer.setAttrId(262617, 660363).setAttrId(460153, 1252)
            .setAttrId(132063, 266113);
            sendMessage(elem.createReply());
            return true;
        }
        return false;
    }

    private final boolean handleRedirect(XmlElement elem)
    {
        XmlElement route = elem.findChild(267723, 857538);
        if (route != null && StringUtil.equalsConst(196644, elem.getType()))
        {
            XmlElement stripped = elem.createReply();
            stripped.children = null;
            sendMessage(stripped);
            return true;
        }
        return false;
    }

    private final boolean handleSync(XmlElement elem)
    {
        if (this.phase == 70 &&
                StringUtil.equalsConst(396322, elem.getType()))
        {
            XmlElement ver = XmlElement.create(136517)
                             .setType(196644).withChild(330730, 1054014);
            sendQuery(ver);
            onSessionStarted();
            this.phase = 80;
            return true;
        }
        return false;
    }

    private final boolean handleBusy(XmlElement elem)
    {
        if (elem.findChild(267675, 2102655) != null &&
                StringUtil.equalsConst(396322, elem.getType()))
        {
            XmlElement map = XmlElement.create(136517)
                             .setType(200492).withChild(463336, 2299295);
            sendQuery(map);
            this.phase = 70;
            return true;
        }
        return false;
    }

    private final boolean handleCallback(XmlElement elem)
    {
        if (elem.findChild(333263, 660943) != null)
        {
            if (StringUtil.equalsConst(396322, elem.getType()))
            {
                try
                {
                    Object[] request = (Object[]) Config2.get(1196);
                    Object expected = request[0];
                    MainController.onStop();
                    if (((String) expected).equals(elem.getAttr(131595)))
                    {
                        ContactData evt = (ContactData) request[1];
                        StringBuffer buf = StreamSession.borrowStringBuffer();
                        buf = collectText(buf, elem);
                        String txt = StreamSession.toStringAndRelease(buf);
                        ContactData entry = evt.withText(txt);
                        Image img = buildImage(elem);
                        entry = entry.withImage(img);
                        Config2.put(1195, entry);
                    }
                }
                catch (Throwable t) {}
                return true;
            }
            else if (StringUtil.equalsConst(333342, elem.getType()))
            {
                try
                {
                    Object[] request = (Object[]) Config2.get(1196);
                    Object expected = request[0];
                    MainController.onStop();
                    if (((String) expected).equals(elem.getAttr(131595)))
                    {
                        ContactData evt = (ContactData) request[1];
                        ContactData entry = evt.withText(elem.toString());
                        Config2.put(1195, entry);
                    }
                }
                catch (Throwable t) {}
                return true;
            }
        }
        return false;
    }

    private final boolean handleAck2(XmlElement elem)
    {
        XmlElement profile = elem.findChild(330730, 1054014);
        if (profile == null)
        {
            return false;
        }
        String kind = elem.getType();
        if (StringUtil.equalsConst(200492, kind))
        {
            applyResponse(profile);
            XmlElement update = elem.createReply();
            update.children = null;
            sendMessage(update);
            return true;
        }
        else if (StringUtil.equalsConst(396322, kind))
        {
            onRosterLoaded();
            applyResponse(profile);
            Vector list = this.entries;
            if (TextUtils.size(list) == 0)
            {
                StringUtil root = new StringUtil(this, 1, Config2.text(459390));
                list.addElement(root);
            }
            this.status = 100;
            applyLevel(this.sizeHint);
            this.phase = 100;
            return true;
        }
        return false;
    }

    private final void applyResponse(XmlElement info)
    {
        Vector list = this.entries;
        Vector content = info.children;
        int i = TextUtils.size(content);
        while (--i >= 0)
        {
            XmlElement elem = (XmlElement) content.elementAt(i);
            if (!StringUtil.equalsConst(267841, elem.tagName))
            {
                continue;
            }
            String email = elem.getAttr(198410);
            String eid = elem.getAttr(792140);
            elem.getAttr(202302);
            String name = elem.getAttr(262617);
            boolean disposable = StringUtil.equalsConst(398941, eid);
            if (name == null)
            {
                name = email;
            }
            String groupName = elem.childText(Config2.text(333400));
            if (!TextUtils.isNotEmpty(groupName))
            {
                groupName = Config2.text(459390);
            }
            ListItem existing = findByKey((Object) email);
            MainController.onStop();
            ContactItem current = (ContactItem) existing;
            removeItem(current);
            if (!disposable)
            {
                StringUtil target = findEntry(groupName);
                if (target == null)
                {
                    target = new StringUtil(this, 1, groupName);
                    list.addElement(target);
                }
                ContactItem eligible = new ContactItem(this, email, name, eid);
                target.appendItem(eligible);
                eligible.copyStateFrom(current);
            }
        }
    }

    private void handleLink(XmlElement elem)
    {
        XmlElement msg = XmlElement.create(529450).setNamespace(2102623);
        String body = elem.text;
        String decoded = CommandDispatcher.decodeBase64(StringUtil.decodeText(body)).asText();
        int idx = decoded.indexOf(Config2.text(398319));
        if (idx >= 0)
        {
            // skip the 7-character marker before the quoted value
            idx += 7;
            int end = decoded.indexOf('"', idx);
            String code = StringUtil.slice(decoded, idx, end);
            String html = buildHtml(this.userName, getPassword(),
                                    StringUtil.domainOf(this.name), code);
            msg.setText((Object) html);
        }
        sendMessage(msg);
    }

    private static String buildHtml(String user, String mode,
                                    String name, String code)
    {
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        String nonce = TextUtils.randomToken();
        return new MessageBuilder()
              .appendConst(660442).append(user).appendConst(594916)
              .append(name).appendConst(594925).append(code)
              .appendConst(1446902).append(nonce).appendConst(1840140)
              .append(name)
              .appendConst(791592).append(new MessageBuilder()
                             .append(new MessageBuilder()
                                .append(user).appendChar(58).append(name).appendChar(58)
                                .appendUtf8(mode).digest().appendChar(58).append(code)
                                .appendChar(58).append(nonce).digest().toHex())
                             .appendChar(58).append(code)
                             .appendConst(660532).append(nonce).appendChar(58)
                             .appendConst(264615).appendChar(58)
                             .append(new MessageBuilder().appendConst(1184830).append(name)
                                .digest().toHex())
                             .digest().toHex())
              .appendConst(988240).toBase64();
    }

    private final void handleNotice(XmlElement elem)
    {
        String id = decodeField(elem.getAttr(267830));
        if (handleSettings(id) != null)
        {
            StringBuffer buf = StreamSession.borrowStringBuffer();
            XmlElement subject = elem.findChildByTag(464453);
            String detail;
            if (subject != null && (detail = StringUtil.decodeText(subject.text)) != null)
            {
                buf.append(detail).append('\n');
            }
            XmlElement bodyElem = elem.findChildByTag(265448);
            String bodyText;
            if (bodyElem != null && (bodyText = StringUtil.decodeText(bodyElem.text)) != null)
            {
                buf.append(bodyText);
            }
            String text = StreamSession.toStringAndRelease(buf);
            if (text.length() > 0)
            {
                receiveMessage(id, 0L, text);
            }
        }
    }

    private final void handleNodeUpdate(XmlElement elem)
    {
        String kind = elem.getType();
        String def = Config2.text(594897);
        String code = (kind != null) ? kind : def;
        String id = decodeField(elem.getAttr(267830));
        if (id == null)
        {
            return;
        }
        ContactItem item = handleSettings(id);
        if (StringUtil.equalsConst(594839, code))
        {
            if (item == null)
            {
                Action target = this.defaultGroup;
                ContactItem created = new ContactItem(this, id, nameOf(elem, id), null);
                created.temporary = true;
                item = created;
                target.appendItem(created);
            }
            item.applyPresence(code, elem);
            CommandDispatcher.applySettings(3);
            receiveMessage(id, 0L, Config2.text(832));
            return;
        }
        if (item != null)
        {
            item.applyPresence(code, elem);
        }
    }

    private static String nameOf(XmlElement info, String fallback)
    {
        try
        {
            String text = info.findChildByTag(267541).text;
            text = StringUtil.decodeText(text);
            return text;
        }
        catch (Throwable t)
        {
            return fallback;
        }
    }

    private static String decodeField(String value)
    {
        if (value == null)
        {
            return null;
        }
        int slash = value.indexOf('/');
        if (slash <= 0)
        {
            return value;
        }
        String decoded = StringUtil.prefix(value, slash);
        return decoded;
    }

    public static final int colorForState(int state)
    {
        switch (state)
        {
            case 0:
                return 381;
            case 1:
                return 383;
            case 2:
                return 16318847;
            case 3:
                return 16515455;
            case 4:
                return 16384383;
            case 5:
                return 16449919;
            default:
                return 16580991;
        }
    }

    private final Image buildImage(XmlElement elem)
    {
        if (StringUtil.equalsConst(398867, elem.tagName))
        {
            String data = StringUtil.decodeText(elem.text);
            if (data != null)
            {
                String trimmed = TextUtils.trimText(data);
                if (TextUtils.isNotEmpty(trimmed))
                {
                    try
                    {
                        return CommandDispatcher.decodeBase64(trimmed).asImage();
                    }
                    catch (Throwable t) {}
                }
            }
        }
        int i = TextUtils.size(elem.children);
        while (--i >= 0)
        {
            Image result = buildImage(elem.childAt(i));
            if (result != null)
            {
                return result;
            }
        }
        return null;
    }

    private final StringBuffer collectText(StringBuffer sb, XmlElement elem)
    {
        if (StringUtil.equalsConst(333337, elem.tagName))
        {
            return sb;
        }
        String s = StringUtil.decodeText(elem.text);
        if (s != null)
        {
            s = TextUtils.trimText(s);
            if (TextUtils.isNotEmpty(s))
            {
                sb.append(s).append('\n');
            }
        }
        for (int i = 0; i < TextUtils.size(elem.children); i++)
        {
            collectText(sb, elem.childAt(i));
        }
        return sb;
    }

    private final void handleQuery(XmlElement elem)
    {
        XmlElement query = elem.findChildNamed(Config2.text(660385));
        if (query != null)
        {
            XmlElement response = XmlElement.create(264615).setNamespace(2102623);
            String h = Config2.text(660414);
            if (query.findChildWithText(h) != null)
            {
                sendMessage(response.setAttr(594849, h));
                return;
            }
            h = Config2.text(922539);
            if (query.findChildWithText(h) != null)
            {
                sendMessage(response.setAttr(594849, h)
                            .setText((Object) new MessageBuilder().appendChar(0).append(this.userName)
                               .appendChar(0).append(responseText()).toBase64()));
                return;
            }
            h = Config2.text(332729);
            if (query.findChildWithText(h) != null)
            {
                response.setAttr(594849, h)
                .setText((Object) new MessageBuilder().appendUtf8(buildAuthHeader())
                   .appendChar(0).appendUtf8(this.userName).appendChar(0).appendUtf8(getPassword())
                   .toBase64());
                sendMessage(response);
            }
            return;
        }
        else if (elem.findChildNamed(Config2.text(267675)) != null)
        {
            XmlElement login = XmlElement.create(136517)
                               .setType(200492);
            login.newChild(267675, 2102655).setNamedAttr(Config2.text(530021),
                                         Config2.text(266113));
            sendQuery(login);
            this.phase = 60;
            return;
        }
        StreamSession.reportErrorCode(this, 834);
        closeSession();
        this.pendingCount = reset();
    }
}
