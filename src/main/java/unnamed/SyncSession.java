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
        JabberGroup group = new JabberGroup(this, 0, GlobalState.getText(935));
        group.checked = true;
        this.defaultGroup = group;
        this.serverHost = GlobalState.getEmptyText();
        this.accountName = GlobalState.getEmptyText();
    }

    public final int getModifiers()
    {
        return 2;
    }

    private String nextRequestId()
    {
        StringBuffer buf = StreamSession.borrowStringBuffer();
        buf.append('m').append(++this.mode);
        return StreamSession.releaseString(buf);
    }

    public SyncSession(ByteBuffer builder)
    {
        super(builder);
        this.pending2 = StreamSession.borrowVector();
        int i = builder.readInt();
        while (--i >= 0)
        {
            Action grp = new JabberGroup(this, builder);
            addGroup(grp);
        }
        JabberGroup group = new JabberGroup(this, builder).normalize();
        group.checked = true;
        this.defaultGroup = group;
        this.serverHost = builder.readString();
        this.serverPort = builder.readInt();
        this.accountName = builder.readString();
    }

    public final MemberInfo write(ByteBuffer builder, boolean iconsFirst, boolean recursive)
    {
        super.write(builder, iconsFirst, recursive);
        builder.writeString(this.serverHost).writeIntLE(this.serverPort).writeString(this.accountName);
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
        return new JabberGroup(this, -1, GlobalState.getText(936));
    }

    public final Action createTertiaryGroup()
    {
        return new JabberGroup(this, -1, GlobalState.getText(938));
    }

    public final Action createSecondaryGroup()
    {
        return new JabberGroup(this, -1, GlobalState.getText(937));
    }

    public final Action createQuaternaryGroup()
    {
        return new JabberGroup(this, -1, GlobalState.getText(939));
    }

    public final int computeDelay()
    {
        stopSession();
        this.deadline = this.timeoutMillis = 0L;
        resetState();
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
        return sendRaw(new ByteBuffer().writeBytes(data));
    }

    private int sendMessage(XmlElement elem)
    {
        return sendRaw(elem.serialize());
    }

    private int sendQuery(XmlElement elem)
    {
        return sendMessage(elem.setAttribute(131595, nextRequestId()));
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
        UiActions.clearCallSlots(this.workItems);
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
        if (this.name.endsWith(GlobalState.getText(660720)))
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
                    this.payload = DnsResolver.prepareTask(this);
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
                String address = StreamSession.releaseString(buf);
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
                        handleError((Throwable) this.response);
                        break;
                    }
                }
                if (this.session.getState() == 2)
                {
                    this.phase = 50;
                    this.status = 5;
                    this.workItems = UiActions.buildAuthCall(this);
                    Action.redrawPending = true;
                    sendRequestHeader();
                }
                else if (this.session.getState() <= 0)
                {
                    stopSession();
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
            stopSession();
            this.pendingCount = computeDelay();
        }
        // keep-alive once the deadline has passed
        if (this.timeoutMillis > 0L &&
                CommandDispatcher.hasPassed(this.deadline))
        {
            sendBytes(new byte[]
                      {
                          32
                      });
        }
    }

    private void handleError(Throwable e)
    {
        StreamSession.reportMessage(this, e.toString());
        stopSession();
        this.pendingCount = computeDelay();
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
            onLogout();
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
        return (XmlElement) TextUtils.removeFirstElement(queue);
    }

    private final void processWorkItems()
    {
        this.session.readOutput(this.buffer);
        UiActions.setModeA(this, this.buffer.size);
        UiActions.appendSafely(this.workItems, this.buffer);
    }

    public final void sendError(String reqId, int errorCode)
    {
        if (!isEnabled())
        {
            StreamSession.showNotice(305);
            return;
        }
        int st = errorCode == 0 ? 594839 : (errorCode == 1 ? 660375 : 791445);
        XmlElement err = XmlElement.create(529924)
                         .setAttribute(131635, reqId).setStatus(st)
                         .appendChild(XmlElement.create(267541).setSecondaryValue(2036986).appendText((Object) this.statusText));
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
                checkNotStarted();
                return;
        }
        if (isEnabled())
        {
            sendModeChange(mode);
        }
        else
        {
            this.sizeHint = mode;
            if (isStarted())
            {
                return;
            }
            initKind(0);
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
                mode.addTextChild(267822, 267737);
                tag = 531;
                break;
            case 3:
                mode.setStatus(594888);
                break;
            case 4:
                mode.addTextChild(267822, 262813);
                tag = 530;
                break;
            case 5:
                mode.addTextChild(267822, 202207);
                tag = 532;
                break;
            case 6:
                mode.addTextChild(267822, 136669);
                tag = 535;
                break;
        }
        if (tag != 0)
        {
            mode.addChild(GlobalState.getText(530029), GlobalState.getText(65747));
            mode.addTextChild(395343, tag);
            mode.addChildWithValue(267541, 2036986).appendText((Object) this.statusText);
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
        this.serverHost = GlobalState.getEmptyText();
        return 0;
    }

    public final int setMode(int level)
    {
        this.sizeHint = level;
        if (isEnabled())
        {
            sendModeChange(level);
            return 0;
        }
        if (isStarted())
        {
            return 393;
        }
        return initKind(0);
    }

    public final int onItemCreate(EntryBase item)
    {
        return 833;
    }

    public final int onItemUpdate(EntryBase item)
    {
        return 833;
    }

    public final int onItemDelete(EntryBase item)
    {
        return 833;
    }

    public final EntryBase createItem(String name)
    {
        return null;
    }

    public final int getKind()
    {
        if (this.status > 0 && this.status < 100)
        {
            return 382;
        }
        return colorForState(this.pendingCount);
    }

    private void sendRequestHeader()
    {
        sendBytes(new ByteBuffer().writeResource(8131688)
                  .writeStringRaw(StringUtil.domainOf(this.name)).writeResource(136803).toByteArray());
    }

    private final String buildAuthHeader()
    {
        return new ByteBuffer().writeStringRaw(this.normalizedName).writeByte(64)
               .writeStringRaw(this.serverHost).toText();
    }

    public final int getProtocolName()
    {
        return 398431;
    }

    private ContactItem handleSettings(String item)
    {
        MainController.onShow();
        return (ContactItem) find((Object) item);
    }

    public final int checkCommand(EntryBase item, Object[] value)
    {
        int r = super.checkCommand(item, value);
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

    public final int checkMove(EntryBase item, Action dropTarget, Action groupHint)
    {
        int r = super.checkMove(item, dropTarget, groupHint);
        if (0 != r)
        {
            return r;
        }
        MainController.onStop();
        String key = ((ContactItem) item).name2;
        return sendRosterItem(key, item.getNameText(), groupHint.title);
    }

    public final int validateRemove(EntryBase item)
    {
        if (!isEnabled())
        {
            return 305;
        }
        String reqId = nextRequestId();
        MainController.onStop();
        GlobalState.setSlot(1196, TextUtils.objectArray(reqId, ((ContactItem) item).hasState()));
        // the query below reuses the same request id
        this.mode--;
        return sendQuery(XmlElement.create(136517)
                         .setStatus(196644).setAttribute(131635, item.getKey())
                         .addNewChild(333347, 660943));
    }

    public final int resolveKey(Object key)
    {
        return 0;
    }

    public final int checkInsert(String id, String nick, String phones, Action group, boolean auth)
    {
        if (!isEnabled())
        {
            StreamSession.showNotice(305);
            return 0;
        }
        sendRosterItem(id, nick, group == null ? null : group.title);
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
                          .setSecondaryValue(1054014);
        XmlElement spec = XmlElement.create(267841)
                          .setAttribute(198410, id)
                          .setAttribute(262617, email)
                          .setAttribute(792140, email == null ? GlobalState.getText(398941) : null);
        if (name != null && !StringUtil.equalsConst(459390, name))
        {
            spec.addChild(GlobalState.getText(333400), name);
        }
        XmlElement entity = XmlElement.create(136517).setStatus(200492)
                            .appendChild(user.appendChild(spec));
        return entity;
    }

    public final int checkItemRemoval(EntryBase item)
    {
        MainController.onStop();
        if (!isEnabled())
        {
            StreamSession.showNotice(305);
        }
        else
        {
            String id = item.getKey();
            sendRosterItem(id, null, null);
        }
        return 0;
    }

    public final int sendChange(ContactItem item, int status)
    {
        MainController.onStop();
        if (!isEnabled())
        {
            return 305;
        }
        Action grp = findGroupFor(item);
        String name = this.defaultGroup == grp ||
                      item.selected ? GlobalState.getText(459390) : grp.title;
        sendRosterItem(item.name2, item.getNameText(), name);
        return status;
    }

    public final int checkNotStarted()
    {
        int r = super.checkNotStarted();
        if (0 != r)
        {
            return r;
        }
        stopSession();
        this.pendingCount = computeDelay();
        this.payload = null;
        this.failure = null;
        this.phase = 0;
        releaseWorkItems();
        return 0;
    }

    private JabberGroup findEntry(String id)
    {
        MainController.onOpened();
        Vector list = this.entries;
        for (int i = TextUtils.sizeOrZero(list); --i >= 0;)
        {
            JabberGroup cur = (JabberGroup) list.elementAt(i);
            if (StringUtil.sameText(id, cur.title))
            {
                return cur;
            }
        }
        return null;
    }

    public final int checkName(String item)
    {
        MainController.onShow();
        int r = super.checkName(item);
        if (0 != r)
        {
            return r;
        }
        JabberGroup existing = findEntry(item);
        if (existing == null)
        {
            existing = new JabberGroup(this, 1, item);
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
        TextUtils.removeIfPresent(this.entries, grp);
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
        if (TextUtils.sizeOrZero(grp.items) == 0)
        {
            grp.updateTitle(name);
            return 0;
        }
        return 833;
    }

    public final int validateChange(EntryBase item, String cid, long time)
    {
        int r = super.validateChange(item, cid, time);
        if (0 != r)
        {
            return r;
        }
        this.revisionCount++;
        return sendMessage(XmlElement.create(460987)
                           .setAttribute(131635, item.getKey()).setStatus(262813)
                           .appendChild(XmlElement.create(265448).appendText((Object) cid))
                           .addNewChild(398888, 2430233));
    }

    private final boolean handleAck(XmlElement elem)
    {
        XmlElement outer = elem.findChildByAttrs(330730, 1119566);
        if (outer != null && StringUtil.equalsConst(196644, elem.getStatus()))
        {
            outer.addTextChild(262617, 660363).addTextChild(460153, 1252)
            .addTextChild(132063, 266113);
            sendMessage(elem.resetState());
            return true;
        }
        return false;
    }

    private final boolean handleRedirect(XmlElement elem)
    {
        XmlElement route = elem.findChildByAttrs(267723, 857538);
        if (route != null && StringUtil.equalsConst(196644, elem.getStatus()))
        {
            XmlElement stripped = elem.resetState();
            stripped.children = null;
            sendMessage(stripped);
            return true;
        }
        return false;
    }

    private final boolean handleSync(XmlElement elem)
    {
        if (this.phase == 70 &&
                StringUtil.equalsConst(396322, elem.getStatus()))
        {
            XmlElement ver = XmlElement.create(136517)
                             .setStatus(196644).addNewChild(330730, 1054014);
            sendQuery(ver);
            onAuthenticated();
            this.phase = 80;
            return true;
        }
        return false;
    }

    private final boolean handleBusy(XmlElement elem)
    {
        if (elem.findChildByAttrs(267675, 2102655) != null &&
                StringUtil.equalsConst(396322, elem.getStatus()))
        {
            XmlElement map = XmlElement.create(136517)
                             .setStatus(200492).addNewChild(463336, 2299295);
            sendQuery(map);
            this.phase = 70;
            return true;
        }
        return false;
    }

    private final boolean handleCallback(XmlElement elem)
    {
        if (elem.findChildByAttrs(333263, 660943) != null)
        {
            if (StringUtil.equalsConst(396322, elem.getStatus()))
            {
                try
                {
                    Object[] request = (Object[]) GlobalState.getSlot(1196);
                    Object expected = request[0];
                    MainController.onStop();
                    if (((String) expected).equals(elem.getAttribute(131595)))
                    {
                        ContactData evt = (ContactData) request[1];
                        StringBuffer buf = StreamSession.borrowStringBuffer();
                        buf = collectText(buf, elem);
                        String txt = StreamSession.releaseString(buf);
                        ContactData entry = evt.setNote(txt);
                        Image img = buildImage(elem);
                        entry = entry.setPhoto(img);
                        GlobalState.setSlot(1195, entry);
                    }
                }
                catch (Throwable t) {}
                return true;
            }
            else if (StringUtil.equalsConst(333342, elem.getStatus()))
            {
                try
                {
                    Object[] request = (Object[]) GlobalState.getSlot(1196);
                    Object expected = request[0];
                    MainController.onStop();
                    if (((String) expected).equals(elem.getAttribute(131595)))
                    {
                        ContactData evt = (ContactData) request[1];
                        ContactData entry = evt.setNote(elem.toString());
                        GlobalState.setSlot(1195, entry);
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
        XmlElement profile = elem.findChildByAttrs(330730, 1054014);
        if (profile == null)
        {
            return false;
        }
        String kind = elem.getStatus();
        if (StringUtil.equalsConst(200492, kind))
        {
            applyResponse(profile);
            XmlElement update = elem.resetState();
            update.children = null;
            sendMessage(update);
            return true;
        }
        else if (StringUtil.equalsConst(396322, kind))
        {
            onAuthenticated();
            applyResponse(profile);
            Vector list = this.entries;
            if (TextUtils.sizeOrZero(list) == 0)
            {
                JabberGroup root = new JabberGroup(this, 1, GlobalState.getText(459390));
                list.addElement(root);
            }
            this.status = 100;
            setMode(this.sizeHint);
            this.phase = 100;
            return true;
        }
        return false;
    }

    private final void applyResponse(XmlElement info)
    {
        Vector list = this.entries;
        Vector content = info.children;
        int i = TextUtils.sizeOrZero(content);
        while (--i >= 0)
        {
            XmlElement elem = (XmlElement) content.elementAt(i);
            if (!StringUtil.equalsConst(267841, elem.tagName))
            {
                continue;
            }
            String email = elem.getAttribute(198410);
            String eid = elem.getAttribute(792140);
            elem.getAttribute(202302);
            String name = elem.getAttribute(262617);
            boolean disposable = StringUtil.equalsConst(398941, eid);
            if (name == null)
            {
                name = email;
            }
            String groupName = elem.getChildText(GlobalState.getText(333400));
            if (!TextUtils.isNotEmpty(groupName))
            {
                groupName = GlobalState.getText(459390);
            }
            EntryBase existing = find((Object) email);
            MainController.onStop();
            ContactItem current = (ContactItem) existing;
            removeItem(current);
            if (!disposable)
            {
                JabberGroup target = findEntry(groupName);
                if (target == null)
                {
                    target = new JabberGroup(this, 1, groupName);
                    list.addElement(target);
                }
                ContactItem eligible = new ContactItem(this, email, name, eid);
                target.appendItem(eligible);
                eligible.copyFrom(current);
            }
        }
    }

    private void handleLink(XmlElement elem)
    {
        XmlElement msg = XmlElement.create(529450).setSecondaryValue(2102623);
        StringBuffer body = elem.text;
        String decoded = CommandDispatcher.decodeBase64(StringUtil.bufferText(body)).toText();
        int idx = decoded.indexOf(GlobalState.getText(398319));
        if (idx >= 0)
        {
            // skip the 7-character marker before the quoted value
            idx += 7;
            int end = decoded.indexOf('"', idx);
            String code = StringUtil.substring(decoded, idx, end);
            String html = buildHtml(this.normalizedName, this.password,
                                    StringUtil.domainOf(this.name), code);
            msg.appendText((Object) html);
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
        String nonce = TextUtils.generateId();
        return new ByteBuffer()
              .writeResource(660442).writeStringRaw(user).writeResource(594916)
              .writeStringRaw(name).writeResource(594925).writeStringRaw(code)
              .writeResource(1446902).writeStringRaw(nonce).writeResource(1840140)
              .writeStringRaw(name)
              .writeResource(791592).writeStringRaw(new ByteBuffer()
                             .writeStringRaw(new ByteBuffer()
                                .writeStringRaw(user).writeByte(58).writeStringRaw(name).writeByte(58)
                                .appendUtf8(mode).digest().writeByte(58).writeStringRaw(code)
                                .writeByte(58).writeStringRaw(nonce).digest().toHex())
                             .writeByte(58).writeStringRaw(code)
                             .writeResource(660532).writeStringRaw(nonce).writeByte(58)
                             .writeResource(264615).writeByte(58)
                             .writeStringRaw(new ByteBuffer().writeResource(1184830).writeStringRaw(name)
                                .digest().toHex())
                             .digest().toHex())
              .writeResource(988240).toBase64();
    }

    private final void handleNotice(XmlElement elem)
    {
        String id = decodeField(elem.getAttribute(267830));
        if (handleSettings(id) != null)
        {
            StringBuffer buf = StreamSession.borrowStringBuffer();
            XmlElement subject = elem.findChildByCode(464453);
            String detail;
            if (subject != null && (detail = StringUtil.bufferText(subject.text)) != null)
            {
                buf.append(detail).append('\n');
            }
            XmlElement bodyElem = elem.findChildByCode(265448);
            String bodyText;
            if (bodyElem != null && (bodyText = StringUtil.bufferText(bodyElem.text)) != null)
            {
                buf.append(bodyText);
            }
            String text = StreamSession.releaseString(buf);
            if (text.length() > 0)
            {
                receiveMessage(id, 0L, text);
            }
        }
    }

    private final void handleNodeUpdate(XmlElement elem)
    {
        String kind = elem.getStatus();
        String def = GlobalState.getText(594897);
        String code = (kind != null) ? kind : def;
        String id = decodeField(elem.getAttribute(267830));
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
                created.selected = true;
                item = created;
                target.appendItem(created);
            }
            item.applyLabel(code, elem);
            receiveRequest(id, 0L, GlobalState.getText(832));
            return;
        }
        if (item != null)
        {
            item.applyLabel(code, elem);
        }
    }

    private static String nameOf(XmlElement info, String fallback)
    {
        try
        {
            StringBuffer raw = info.findChildByCode(267541).text;
            String text = StringUtil.bufferText(raw);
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
        String decoded = StringUtil.substringTo(value, slash);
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
            String data = StringUtil.bufferText(elem.text);
            if (data != null)
            {
                String trimmed = TextUtils.trimWhitespace(data);
                if (TextUtils.isNotEmpty(trimmed))
                {
                    try
                    {
                        return CommandDispatcher.decodeBase64(trimmed).toImage();
                    }
                    catch (Throwable t) {}
                }
            }
        }
        int i = TextUtils.sizeOrZero(elem.children);
        while (--i >= 0)
        {
            Image result = buildImage(elem.getChild(i));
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
        String s = StringUtil.bufferText(elem.text);
        if (s != null)
        {
            s = TextUtils.trimWhitespace(s);
            if (TextUtils.isNotEmpty(s))
            {
                TextUtils.appendColon(sb.append(labelOf(elem.tagName))).append(s).append('\n'); // a row of the card
            }
        }
        for (int i = 0; i < TextUtils.sizeOrZero(elem.children); i++)
        {
            collectText(sb, elem.getChild(i));
        }
        return sb;
    }

    /** The label of a vCard field: text 835 pairs the tags with labels; a tag not there is its own label. */
    private static String labelOf(String tag)
    {
        Vector pairs = TextUtils.splitByChar(GlobalState.getText(835), (char) 0);
        int i = pairs.indexOf(tag);
        String label = (i & 1) == 0 ? (String) pairs.elementAt(i + 1) : tag;
        StreamSession.returnVector(pairs);
        return label;
    }

    private final void handleQuery(XmlElement elem)
    {
        XmlElement query = elem.findChild(GlobalState.getText(660385));
        if (query != null)
        {
            XmlElement response = XmlElement.create(264615).setSecondaryValue(2102623);
            String h = GlobalState.getText(660414);
            if (query.findChildByText(h) != null)
            {
                sendMessage(response.setAttribute(594849, h));
                return;
            }
            h = GlobalState.getText(922539);
            if (query.findChildByText(h) != null)
            {
                sendMessage(response.setAttribute(594849, h)
                            .appendText((Object) new ByteBuffer().writeByte(0).writeStringRaw(this.normalizedName)
                               .writeByte(0).writeStringRaw(responseText()).toBase64()));
                return;
            }
            h = GlobalState.getText(332729);
            if (query.findChildByText(h) != null)
            {
                response.setAttribute(594849, h)
                .appendText((Object) new ByteBuffer().appendUtf8(buildAuthHeader())
                   .writeByte(0).appendUtf8(this.normalizedName).writeByte(0).appendUtf8(this.password)
                   .toBase64());
                sendMessage(response);
            }
            return;
        }
        else if (elem.findChild(GlobalState.getText(267675)) != null)
        {
            XmlElement login = XmlElement.create(136517)
                               .setStatus(200492);
            login.addChildWithValue(267675, 2102655).addChild(GlobalState.getText(530021),
                                         GlobalState.getText(266113));
            sendQuery(login);
            this.phase = 60;
            return;
        }
        StreamSession.reportStatus(this, 834);
        stopSession();
        this.pendingCount = computeDelay();
    }
}
