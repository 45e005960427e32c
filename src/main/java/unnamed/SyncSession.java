/*
 * Runs a chat account over a streamed XML connection as a step machine. doStart is called again
 * and again, and each call performs one step for the current status: reset (0), finding the server
 * (1, 2), opening the connection (3), waiting for it (4), and then reading stanzas. Elements given
 * to enqueue wait in stanzaQueue, and each later doStart takes at most one of them and hands it to
 * dispatch. The handlers send replies and move phase through 60, 70, 80 and 100 during bind,
 * session and roster setup. Contact and group edits become roster set requests from
 * buildRosterSet, and keep-alive bytes follow the deadline.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SyncSession extends MemberInfo
{
    /**
     * Filled by enqueue under the vector's own lock. pollStanza drains it one element per doStart.
     */
    private Vector stanzaQueue;
    /**
     * Handle from UiActions.startStreamReader, created when the connection comes up. Incoming
     * bytes are appended to it, and resetReader clears it.
     */
    private Object[] readerTask;
    /**
     * Lookup handle returned while status is 2. Resetting empties its first slot before dropping
     * the reference.
     */
    private Object[] srvLookup;
    /**
     * An empty host means doStart must look the server up. setServer fills it while the lookup is
     * pending.
     */
    private String serverHost;
    private int serverPort;
    /**
     * On the token path, null means the token is still pending and a Throwable means fetching it
     * failed. Any other value is read as text by authTokenText.
     */
    public Object authToken;
    /**
     * Recorded only during the lookup wait. The next status 2 step reports it through handleError.
     */
    private Throwable failure;
    private String accountName;

    /**
     * A new account starts with sizeHint 1, an empty host and account name, and a checked default
     * group with id 0.
     */
    public SyncSession(int id, String login, String password)
    {
        super(id, login, password);
        this.sizeHint = 1;
        this.stanzaQueue = StreamSession.borrowVector();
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

    /**
     * Ids are 'm' followed by the incremented mode, so after status 3 resets mode to 0 the ids run
     * "m1", "m2" and so on.
     */
    private String nextRequestId()
    {
        StringBuffer buf = StreamSession.borrowStringBuffer();
        buf.append('m').append(++this.mode);
        return StreamSession.releaseString(buf);
    }

    /**
     * Reads the groups, then the default group, then host, port and account name. The last three
     * match the order in which write appends them.
     */
    public SyncSession(ByteBuffer in)
    {
        super(in);
        this.stanzaQueue = StreamSession.borrowVector();
        int i = in.readInt();
        while (--i >= 0)
        {
            Action grp = new JabberGroup(this, in);
            addGroup(grp);
        }
        JabberGroup group = new JabberGroup(this, in).normalize();
        group.checked = true;
        this.defaultGroup = group;
        this.serverHost = in.readString();
        this.serverPort = in.readInt();
        this.accountName = in.readString();
    }

    public final MemberInfo write(ByteBuffer out, boolean iconsFirst, boolean recursive)
    {
        super.write(out, iconsFirst, recursive);
        out.writeString(this.serverHost).writeIntLE(this.serverPort).writeString(this.accountName);
        return this;
    }

    /**
     * Supplies the token text for the second mechanism in handleFeatures.
     */
    private String authTokenText()
    {
        Object value = this.authToken;
        MainController.onStop();
        return (String) value;
    }

    /**
     * Each of these four factories builds a group with id -1, titled from a different text id.
     */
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

    /**
     * Stops the connection and clears deadline and timeoutMillis, which switches off keep-alives.
     * It returns 0, which callers store in pendingCount, so getKind then shows statusIcon(0).
     */
    public final int computeDelay()
    {
        stopSession();
        this.deadline = this.timeoutMillis = 0L;
        resetState();
        return 0;
    }

    /**
     * Interval is 25 s or 60 s. For example, at a clock of 1000 ms with the short setting, the
     * deadline becomes 26000 ms.
     */
    private final void scheduleTimeout()
    {
        this.deadline =
        System.currentTimeMillis() + (this.timeoutMillis =
                StringUtil.useShortKeepAlive() ? 25000L : 60000L);
    }

    /**
     * Only this send path restarts the keep-alive timer. sendMessage goes to sendRaw without
     * touching it.
     */
    private final int sendBytes(byte[] data)
    {
        scheduleTimeout();
        return sendRaw(new ByteBuffer().writeBytes(data));
    }

    private int sendMessage(XmlElement elem)
    {
        return sendRaw(elem.serialize());
    }

    /**
     * Stamps the element with a fresh request id before sending.
     */
    private int sendWithId(XmlElement elem)
    {
        return sendMessage(elem.setAttribute(131595, nextRequestId()));
    }

    public final void enqueue(XmlElement elem)
    {
        Vector queue = this.stanzaQueue;
        synchronized (queue)
        {
            queue.addElement(elem);
        }
    }

    private final void resetReader()
    {
        this.buffer.reset();
        UiActions.clearStreamReader(this.readerTask);
    }

    private static void clearArray(Object[] arr)
    {
        if (arr != null)
        {
            arr[0] = null;
        }
    }

    /**
     * Accepted only while status is 2, the lookup wait. Later results are ignored, so they cannot
     * replace a connection already in progress.
     */
    public final void setFailure(Throwable t)
    {
        if (this.status == 2)
        {
            this.failure = t;
        }
    }

    /**
     * Like setFailure, this takes effect only during the lookup wait. A non-empty host then moves
     * the next step to status 3.
     */
    public final void setServer(String host, int port)
    {
        if (this.status == 2)
        {
            this.serverPort = port;
            this.serverHost = host;
        }
    }

    /**
     * Chooses the token path when the account name ends with text 660720.
     */
    private final boolean usesGoogleToken()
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

    /**
     * One step per call, chosen by status. After the step, it checks for a dropped connection and
     * a due keep-alive.
     */
    public final void doStart()
    {
        switch (this.status)
        {
            // Reset only: the status stays 0, and phase returns to 0.
            case 0:
                resetReader();
                clearArray(this.srvLookup);
                this.srvLookup = null;
                this.failure = null;
                this.phase = 0;
                break;

            // A known host skips the lookup and goes straight to status 3. Otherwise a lookup
            // starts and later steps wait in status 2.
            case 1:
                this.phase = 10;
                if (TextUtils.isNotEmpty(this.serverHost))
                {
                    this.status = 3;
                }
                else
                {
                    this.status = 2;
                    this.srvLookup = DnsResolver.startServerLookup(this);
                }
                Action.redrawPending = true;
                break;

            // Stays in status 2 until setServer supplies a host or setFailure records an error.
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
                // Resetting mode here restarts request ids at "m1" for each connection.
                this.mode = 0;
                StringBuffer buf = StreamSession.borrowStringBuffer();
                buf.append(this.serverHost).append(':').append(this.serverPort);
                // The address is "host:port", for example "h:5222".
                this.session = new DnsResolver(StreamSession.releaseString(buf));
                this.status = 4;
                // The token fetch starts alongside the connection, and status 4 waits for both.
                if (usesGoogleToken())
                {
                    MainController.connectAsync(this);
                }
                Action.redrawPending = true;
                break;

            case 4:
                resetReader();
                this.phase = 40;
                // On the token path, status 4 holds until authToken is set. A Throwable aborts the
                // connection.
                if (usesGoogleToken())
                {
                    if (this.authToken == null)
                    {
                        break;
                    }
                    if (this.authToken instanceof Throwable)
                    {
                        handleError((Throwable) this.authToken);
                        break;
                    }
                }
                // State 2 means connected: reading starts and the stream header goes out. A state
                // of 0 or less stops the session, and any other state waits.
                if (this.session.getState() == 2)
                {
                    this.phase = 50;
                    this.status = 5;
                    this.readerTask = UiActions.startStreamReader(this);
                    Action.redrawPending = true;
                    sendStreamHeader();
                }
                else if (this.session.getState() <= 0)
                {
                    stopSession();
                }
                Action.redrawPending = true;
                break;

            // Status 5 and above, including 100: read what has arrived, feed it to the reader, and
            // dispatch at most one queued stanza.
            default:
                XmlElement msg;
                feedReader();
                msg = pollStanza();
                if (msg != null)
                {
                    dispatch(msg);
                    Action.redrawPending = true;
                    Action.dirty = true;
                }
                break;
        }
        // A non-zero pendingCount with the connection back in state 0 counts as a drop. Everything
        // returns to status 0, and pendingCount becomes 0.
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
            // A one-byte payload. sendBytes moves the deadline on, so it repeats once per idle
            // interval.
            sendBytes(new byte[]
                      {
                          32
                      });
        }
    }

    /**
     * Reports the error text and tears down, leaving pendingCount at 0.
     */
    private void handleError(Throwable e)
    {
        StreamSession.reportMessage(this, e.toString());
        stopSession();
        this.pendingCount = computeDelay();
    }

    /**
     * Routes by tag name, and unmatched tags are dropped. For tag 136517 the handlers are tried in
     * order, and the first that returns true ends the search.
     */
    private final void dispatch(XmlElement elem)
    {
        String tag = elem.tagName;
        if (StringUtil.equalsConst(857214, tag))
        {
            return;
        }
        if (StringUtil.equalsConst(988645, tag))
        {
            handleFeatures(elem);
        }
        else if (StringUtil.equalsConst(595444, tag))
        {
            handleChallenge(elem);
        }
        else if (StringUtil.equalsConst(464381, tag))
        {
            sendStreamHeader();
        }
        else if (StringUtil.equalsConst(529924, tag))
        {
            handlePresence(elem);
        }
        else if (StringUtil.equalsConst(460987, tag))
        {
            handleMessage(elem);
        }
        else if (StringUtil.equalsConst(464396, tag))
        {
            onLogout();
        }
        else if (StringUtil.equalsConst(136517, elem.tagName))
        {
            if (handlePing(elem)) return;
            if (handleVcard(elem)) return;
            if (handleBindResult(elem)) return;
            if (handleSessionResult(elem)) return;
            if (handleVersionQuery(elem)) return;
            if (handleRoster(elem)) return;
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    private final XmlElement pollStanza()
    {
        return (XmlElement) TextUtils.removeFirstElement(this.stanzaQueue);
    }

    /**
     * Reads into the shared buffer, counts the received size and passes the bytes to the reader
     * task.
     */
    private final void feedReader()
    {
        this.session.read(this.buffer);
        UiActions.countReceived(this, this.buffer.size);
        UiActions.appendStreamInput(this.readerTask, this.buffer);
    }

    /**
     * kind 0 and kind 1 map to two presence types, and any other kind maps to a third. The status
     * text goes along as a child.
     */
    public final void sendSubscription(String jid, int kind)
    {
        if (!isEnabled())
        {
            StreamSession.showNotice(305);
            return;
        }
        int type = kind == 0 ? 594839 : (kind == 1 ? 660375 : 791445);
        XmlElement presence = XmlElement.create(529924)
                         .setAttribute(131635, jid).setType(type)
                         .appendChild(XmlElement.create(267541).setXmlns(2036986).appendText(this.statusText));
        sendMessage(presence);
    }

    /**
     * Levels map to modes: 0→1, 1→4, 2→2, 3→5, 4→3. Any other level disconnects through
     * checkNotStarted.
     */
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
        // Online, the presence is sent at once. Offline, the mode is kept in sizeHint and a
        // connection starts unless one is already under way.
        if (isEnabled())
        {
            sendPresence(mode);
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

    /**
     * pendingCount keeps the chosen mode, which getKind turns into an icon. Mode 3 sets only a
     * type and adds no status. Modes outside 1 to 6 send a bare presence. For example, mode 4 adds
     * show text 262813 and status text 530, followed by the status message.
     */
    private final void sendPresence(int newMode)
    {
        this.pendingCount = newMode;
        XmlElement presence = XmlElement.create(529924);
        int statusTextId = 0;
        switch (newMode)
        {
            case 1:
                statusTextId = 529;
                break;
            case 2:
                presence.addTextChild(267822, 267737);
                statusTextId = 531;
                break;
            case 3:
                presence.setType(594888);
                break;
            case 4:
                presence.addTextChild(267822, 262813);
                statusTextId = 530;
                break;
            case 5:
                presence.addTextChild(267822, 202207);
                statusTextId = 532;
                break;
            case 6:
                presence.addTextChild(267822, 136669);
                statusTextId = 535;
                break;
        }
        if (statusTextId != 0)
        {
            presence.addChild(GlobalState.getText(530029), GlobalState.getText(65747));
            presence.addTextChild(395343, statusTextId);
            presence.addChildWithXmlns(267541, 2036986).appendText(this.statusText);
        }
        sendMessage(presence);
    }

    public final int renameItem(String login, String password)
    {
        int r = super.renameItem(login, password);
        if (0 != r)
        {
            return r;
        }
        // Clearing the host forces a new server lookup on the next connection.
        this.serverHost = GlobalState.getEmptyText();
        return 0;
    }

    /**
     * Takes the mode directly, unlike setLevel. It returns 393 when a connection is under way but
     * not yet enabled.
     */
    public final int setMode(int level)
    {
        this.sizeHint = level;
        if (isEnabled())
        {
            sendPresence(level);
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

    /**
     * While connecting (status 1 to 99) the result is 382. Otherwise the icon comes from
     * pendingCount; for example, status 100 with pendingCount 4 gives 16384383.
     */
    public final int getKind()
    {
        if (this.status > 0 && this.status < 100)
        {
            return 382;
        }
        return statusIcon(this.pendingCount);
    }

    /**
     * Sent through sendBytes, so it also starts the keep-alive timer. It is sent on connect and
     * again when dispatch sees tag 464381.
     */
    private void sendStreamHeader()
    {
        sendBytes(new ByteBuffer().writeResource(8131688)
                  .writeStringRaw(StringUtil.domainOf(this.name)).writeResource(136803).toByteArray());
    }

    private final String buildJid()
    {
        // Joins the normalized name and the server host with '@'.
        return new ByteBuffer().writeStringRaw(this.normalizedName).writeByte(64)
               .writeStringRaw(this.serverHost).toText();
    }

    public final int getProtocolName()
    {
        return 398431;
    }

    private ContactItem findContact(String jid)
    {
        MainController.onShow();
        return (ContactItem) find(jid);
    }

    /**
     * Resends the roster item with the new nick from value[0], keeping the contact's current
     * group.
     */
    public final int checkCommand(EntryBase item, Object[] value)
    {
        int r = super.checkCommand(item, value);
        if (0 != r)
        {
            return r;
        }
        MainController.onStop();
        String jid = ((ContactItem) item).jid;
        Object nick = value[0];
        MainController.onStop();
        return sendRosterItem(jid, (String) nick, findGroupFor(item).title);
    }

    /**
     * Resends the roster item under the destination group's title.
     */
    public final int checkMove(EntryBase item, Action from, Action to)
    {
        int r = super.checkMove(item, from, to);
        if (0 != r)
        {
            return r;
        }
        MainController.onStop();
        String jid = ((ContactItem) item).jid;
        return sendRosterItem(jid, item.getNameText(), to.title);
    }

    public final int validateRemove(EntryBase item)
    {
        if (!isEnabled())
        {
            return 305;
        }
        // Stores the id together with the contact's card in slot 1196, where handleVcard looks for
        // the reply.
        String reqId = nextRequestId();
        MainController.onStop();
        GlobalState.setSlot(1196, TextUtils.objectArray(reqId, ((ContactItem) item).createCard()));
        // the query below reuses the same request id
        this.mode--;
        return sendWithId(XmlElement.create(136517)
                         .setType(196644).setAttribute(131635, item.getKey())
                         .appendChildWithXmlns(333347, 660943));
    }

    public final int resolveKey(Object key)
    {
        return 0;
    }

    /**
     * Adds the roster item, then sends subscription presences of kind 0 and kind 1. A null group
     * sends no group child.
     */
    public final int checkInsert(String jid, String nick, String phones, Action group, boolean auth)
    {
        if (!isEnabled())
        {
            StreamSession.showNotice(305);
            return 0;
        }
        sendRosterItem(jid, nick, group == null ? null : group.title);
        sendSubscription(jid, 0);
        sendSubscription(jid, 1);
        return 0;
    }

    private final int sendRosterItem(String jid, String nick, String group)
    {
        return sendWithId(buildRosterSet(jid, nick, group));
    }

    /**
     * A null nick sets the subscription attribute to text 398941, which applyRoster reads as a
     * removal. A group named like text 459390, the fallback group, is left out.
     */
    private static XmlElement buildRosterSet(String jid, String nick, String group)
    {
        XmlElement query = XmlElement.create(330730)
                          .setXmlns(1054014);
        XmlElement item = XmlElement.create(267841)
                          .setAttribute(198410, jid)
                          .setAttribute(262617, nick)
                          .setAttribute(792140, nick == null ? GlobalState.getText(398941) : null);
        if (group != null && !StringUtil.equalsConst(459390, group))
        {
            item.addChild(GlobalState.getText(333400), group);
        }
        return XmlElement.create(136517).setType(200492)
                            .appendChild(query.appendChild(item));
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
            // A null nick makes buildRosterSet mark the item for removal.
            sendRosterItem(id, null, null);
        }
        return 0;
    }

    public final int saveRosterItem(ContactItem item, int status)
    {
        MainController.onStop();
        if (!isEnabled())
        {
            return 305;
        }
        Action grp = findGroupFor(item);
        // Contacts in the default group, or not in the list, get the fallback group name, which
        // buildRosterSet then omits. The caller's status is returned unchanged.
        String group = this.defaultGroup == grp ||
                      item.notInList ? GlobalState.getText(459390) : grp.title;
        sendRosterItem(item.jid, item.getNameText(), group);
        return status;
    }

    /**
     * After the superclass check passes, this tears down the connection and clears the lookup,
     * failure, phase and reader.
     */
    public final int checkNotStarted()
    {
        int r = super.checkNotStarted();
        if (0 != r)
        {
            return r;
        }
        stopSession();
        this.pendingCount = computeDelay();
        this.srvLookup = null;
        this.failure = null;
        this.phase = 0;
        resetReader();
        return 0;
    }

    private JabberGroup findGroup(String title)
    {
        MainController.onOpened();
        Vector list = this.entries;
        // Scans from the end and returns the last group with the same title. It returns null when
        // entries is null.
        for (int i = TextUtils.sizeOrZero(list); --i >= 0;)
        {
            JabberGroup cur = (JabberGroup) list.elementAt(i);
            if (StringUtil.sameText(title, cur.title))
            {
                return cur;
            }
        }
        return null;
    }

    public final int checkName(String title)
    {
        MainController.onShow();
        int r = super.checkName(title);
        if (0 != r)
        {
            return r;
        }
        // A title that already exists adds nothing, so groups are never duplicated here.
        JabberGroup group = findGroup(title);
        if (group == null)
        {
            group = new JabberGroup(this, 1, title);
            this.entries.addElement(group);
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
        // Only an empty group can be renamed. Any other group returns 833.
        if (TextUtils.sizeOrZero(grp.items) == 0)
        {
            grp.updateTitle(name);
            return 0;
        }
        return 833;
    }

    public final int validateChange(EntryBase item, String text, long time)
    {
        int r = super.validateChange(item, text, time);
        if (0 != r)
        {
            return r;
        }
        // Counts the message, then sends it with the body text and a namespaced child.
        this.revisionCount++;
        return sendMessage(XmlElement.create(460987)
                           .setAttribute(131635, item.getKey()).setType(262813)
                           .appendChild(XmlElement.create(265448).appendText(text))
                           .appendChildWithXmlns(398888, 2430233));
    }

    private final boolean handleVersionQuery(XmlElement elem)
    {
        // Answers only a get-type query, filling three text children before replying.
        XmlElement query = elem.findChildWithXmlns(330730, 1119566);
        if (query != null && StringUtil.equalsConst(196644, elem.getType()))
        {
            query.addTextChild(262617, 660363).addTextChild(460153, 1252)
            .addTextChild(132063, 266113);
            sendMessage(elem.makeResultReply());
            return true;
        }
        return false;
    }

    private final boolean handlePing(XmlElement elem)
    {
        XmlElement ping = elem.findChildWithXmlns(267723, 857538);
        if (ping != null && StringUtil.equalsConst(196644, elem.getType()))
        {
            XmlElement reply = elem.makeResultReply();
            // The ping reply carries no children.
            reply.children = null;
            sendMessage(reply);
            return true;
        }
        return false;
    }

    private final boolean handleSessionResult(XmlElement elem)
    {
        // Valid only in phase 70, after bind. It requests the roster and moves to phase 80.
        if (this.phase == 70 &&
                StringUtil.equalsConst(396322, elem.getType()))
        {
            XmlElement rosterGet = XmlElement.create(136517)
                             .setType(196644).appendChildWithXmlns(330730, 1054014);
            sendWithId(rosterGet);
            onAuthenticated();
            this.phase = 80;
            return true;
        }
        return false;
    }

    private final boolean handleBindResult(XmlElement elem)
    {
        // A bind result triggers the session request, and phase 70 lets handleSessionResult accept
        // its reply.
        if (elem.findChildWithXmlns(267675, 2102655) != null &&
                StringUtil.equalsConst(396322, elem.getType()))
        {
            XmlElement sessionSet = XmlElement.create(136517)
                             .setType(200492).appendChildWithXmlns(463336, 2299295);
            sendWithId(sessionSet);
            this.phase = 70;
            return true;
        }
        return false;
    }

    private final boolean handleVcard(XmlElement elem)
    {
        if (elem.findChildWithXmlns(333263, 660943) != null)
        {
            // A result whose id matches the stored request in slot 1196 becomes a card with the
            // collected text and photo, stored in slot 1195.
            if (StringUtil.equalsConst(396322, elem.getType()))
            {
                try
                {
                    Object[] request = (Object[]) GlobalState.getSlot(1196);
                    Object expected = request[0];
                    MainController.onStop();
                    if (((String) expected).equals(elem.getAttribute(131595)))
                    {
                        ContactData card = (ContactData) request[1];
                        StringBuffer buf = StreamSession.borrowStringBuffer();
                        buf = collectText(buf, elem);
                        String txt = StreamSession.releaseString(buf);
                        ContactData entry = card.setNote(txt);
                        Image img = findPhoto(elem);
                        entry = entry.setPhoto(img);
                        GlobalState.setSlot(1195, entry);
                    }
                }
                catch (Throwable t) {}
                return true;
            }
            else if (StringUtil.equalsConst(333342, elem.getType()))
            {
                try
                {
                    Object[] request = (Object[]) GlobalState.getSlot(1196);
                    Object expected = request[0];
                    MainController.onStop();
                    if (((String) expected).equals(elem.getAttribute(131595)))
                    {
                        ContactData card = (ContactData) request[1];
                        ContactData entry = card.setNote(elem.toString());
                        GlobalState.setSlot(1195, entry);
                    }
                }
                catch (Throwable t) {}
                return true;
            }
        }
        return false;
    }

    private final boolean handleRoster(XmlElement elem)
    {
        XmlElement query = elem.findChildWithXmlns(330730, 1054014);
        if (query == null)
        {
            return false;
        }
        String type = elem.getType();
        // A roster push: apply it and acknowledge it with an empty result.
        if (StringUtil.equalsConst(200492, type))
        {
            applyRoster(query);
            XmlElement reply = elem.makeResultReply();
            reply.children = null;
            sendMessage(reply);
            return true;
        }
        else if (StringUtil.equalsConst(396322, type))
        {
            onAuthenticated();
            applyRoster(query);
            Vector list = this.entries;
            if (TextUtils.sizeOrZero(list) == 0)
            {
                JabberGroup general = new JabberGroup(this, 1, GlobalState.getText(459390));
                list.addElement(general);
            }
            this.status = 100;
            setMode(this.sizeHint);
            this.phase = 100;
            return true;
        }
        return false;
    }

    /**
     * Walks the items from last to first. Each item removes any existing contact with that jid,
     * then adds it back unless the subscription marks a removal. A missing name falls back to the
     * jid, and a missing group to the fallback group. The new contact copies presence from the old
     * one.
     */
    private final void applyRoster(XmlElement query)
    {
        Vector list = this.entries;
        Vector content = query.children;
        int i = TextUtils.sizeOrZero(content);
        while (--i >= 0)
        {
            XmlElement elem = (XmlElement) content.elementAt(i);
            if (!StringUtil.equalsConst(267841, elem.tagName))
            {
                continue;
            }
            String jid = elem.getAttribute(198410);
            String subscription = elem.getAttribute(792140);
            elem.getAttribute(202302);
            String name = elem.getAttribute(262617);
            boolean removed = StringUtil.equalsConst(398941, subscription);
            if (name == null)
            {
                name = jid;
            }
            String groupName = elem.getChildText(GlobalState.getText(333400));
            if (!TextUtils.isNotEmpty(groupName))
            {
                groupName = GlobalState.getText(459390);
            }
            EntryBase existing = find(jid);
            MainController.onStop();
            ContactItem old = (ContactItem) existing;
            removeItem(old);
            if (!removed)
            {
                JabberGroup target = findGroup(groupName);
                if (target == null)
                {
                    target = new JabberGroup(this, 1, groupName);
                    list.addElement(target);
                }
                ContactItem contact = new ContactItem(this, jid, name, subscription);
                target.appendItem(contact);
                contact.copyPresence(old);
            }
        }
    }

    private void handleChallenge(XmlElement elem)
    {
        XmlElement response = XmlElement.create(529450).setXmlns(2102623);
        StringBuffer body = elem.text;
        // The challenge arrives base64-encoded in the element's text.
        String challenge = CommandDispatcher.decodeBase64(StringUtil.bufferText(body)).toText();
        int idx = challenge.indexOf(GlobalState.getText(398319));
        if (idx >= 0)
        {
            // skip the 7-character marker before the quoted value
            idx += 7;
            // The nonce runs from after the marker to the next double quote. When the marker is
            // missing, an empty response is sent.
            int end = challenge.indexOf('"', idx);
            String nonce = StringUtil.substring(challenge, idx, end);
            String digest = digestResponse(this.normalizedName, this.password,
                                    StringUtil.domainOf(this.name), nonce);
            response.appendText(digest);
        }
        sendMessage(response);
    }

    private static String digestResponse(String user, String password,
                                    String domain, String nonce)
    {
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        MainController.onShow();
        // A fresh client nonce is made on every call.
        String cnonce = TextUtils.generateId();
        // An inner digest over user:domain:password is extended with the nonce and client nonce
        // and hex-encoded. It is then combined with the nonce, client nonce and a hex digest of a
        // resource text plus the domain, and digested again. The result goes into the response
        // text, which is base64-encoded.
        return new ByteBuffer()
              .writeResource(660442).writeStringRaw(user).writeResource(594916)
              .writeStringRaw(domain).writeResource(594925).writeStringRaw(nonce)
              .writeResource(1446902).writeStringRaw(cnonce).writeResource(1840140)
              .writeStringRaw(domain)
              .writeResource(791592).writeStringRaw(new ByteBuffer()
                             .writeStringRaw(new ByteBuffer()
                                .writeStringRaw(user).writeByte(58).writeStringRaw(domain).writeByte(58)
                                .appendUtf8(password).digest().writeByte(58).writeStringRaw(nonce)
                                .writeByte(58).writeStringRaw(cnonce).digest().toHex())
                             .writeByte(58).writeStringRaw(nonce)
                             .writeResource(660532).writeStringRaw(cnonce).writeByte(58)
                             .writeResource(264615).writeByte(58)
                             .writeStringRaw(new ByteBuffer().writeResource(1184830).writeStringRaw(domain)
                                .digest().toHex())
                             .digest().toHex())
              .writeResource(988240).toBase64();
    }

    private final void handleMessage(XmlElement elem)
    {
        // Messages from unknown senders are dropped.
        String from = bareJid(elem.getAttribute(267830));
        if (findContact(from) != null)
        {
            StringBuffer buf = StreamSession.borrowStringBuffer();
            XmlElement subject = elem.findChildByCode(464453);
            String detail;
            // A subject becomes the first line, and the body follows. An empty combined text is
            // not delivered.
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
                receiveMessage(from, 0L, text);
            }
        }
    }

    private final void handlePresence(XmlElement elem)
    {
        String typeAttr = elem.getType();
        String def = GlobalState.getText(594897);
        // A missing type defaults to text 594897.
        String type = (typeAttr != null) ? typeAttr : def;
        String jid = bareJid(elem.getAttribute(267830));
        if (jid == null)
        {
            return;
        }
        ContactItem item = findContact(jid);
        // Type 594839, the kind-0 type from sendSubscription, adds an unknown sender to the
        // default group marked notInList. It then raises a request.
        if (StringUtil.equalsConst(594839, type))
        {
            if (item == null)
            {
                Action target = this.defaultGroup;
                ContactItem created = new ContactItem(this, jid, nickOf(elem, jid), null);
                created.notInList = true;
                item = created;
                target.appendItem(created);
            }
            item.applyPresence(type, elem);
            receiveRequest(jid, 0L, GlobalState.getText(832));
            return;
        }
        if (item != null)
        {
            item.applyPresence(type, elem);
        }
    }

    private static String nickOf(XmlElement presence, String fallback)
    {
        try
        {
            // Any failure, such as a missing child, falls back to the given value.
            StringBuffer raw = presence.findChildByCode(267541).text;
            return StringUtil.bufferText(raw);
        }
        catch (Throwable t)
        {
            return fallback;
        }
    }

    /**
     * "a@b/r" becomes "a@b". A value without a slash, or one starting with it, is kept whole.
     */
    private static String bareJid(String value)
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
        return StringUtil.substringTo(value, slash);
    }

    /**
     * Modes 0 and 1 map to two small ids, 2 to 5 to their own large values, and any other value
     * shares the default.
     */
    public static final int statusIcon(int state)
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

    /**
     * Searches depth-first, trying children from last to first. A decode failure moves on to the
     * next element.
     */
    private final Image findPhoto(XmlElement elem)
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
            Image result = findPhoto(elem.getChild(i));
            if (result != null)
            {
                return result;
            }
        }
        return null;
    }

    private final StringBuffer collectText(StringBuffer sb, XmlElement elem)
    {
        // The subtree under tag 333337 is skipped entirely.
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
        // Children follow their parent, giving card rows in document order.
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
        // For example, pairs [t1, L1, t2, L2] give L2 for t2 at index 2. An absent tag gives -1,
        // which is odd, so the tag itself is returned.
        int i = pairs.indexOf(tag);
        String label = (i & 1) == 0 ? (String) pairs.elementAt(i + 1) : tag;
        StreamSession.returnVector(pairs);
        return label;
    }

    private final void handleFeatures(XmlElement elem)
    {
        // With a mechanism list present, three mechanisms are tried in fixed order and the first
        // one offered is used. If none is offered, nothing is sent.
        XmlElement mechanisms = elem.findChild(GlobalState.getText(660385));
        if (mechanisms != null)
        {
            XmlElement auth = XmlElement.create(264615).setXmlns(2102623);
            String mechanism = GlobalState.getText(660414);
            if (mechanisms.findChildByText(mechanism) != null)
            {
                sendMessage(auth.setAttribute(594849, mechanism));
                return;
            }
            mechanism = GlobalState.getText(922539);
            if (mechanisms.findChildByText(mechanism) != null)
            {
                // The token mechanism sends a zero byte, the name, another zero byte and the
                // token, all base64-encoded.
                sendMessage(auth.setAttribute(594849, mechanism)
                            .appendText(new ByteBuffer().writeByte(0).writeStringRaw(this.normalizedName)
                               .writeByte(0).writeStringRaw(authTokenText()).toBase64()));
                return;
            }
            mechanism = GlobalState.getText(332729);
            if (mechanisms.findChildByText(mechanism) != null)
            {
                // The third mechanism sends the jid, name and password separated by zero bytes,
                // base64-encoded.
                auth.setAttribute(594849, mechanism)
                .appendText(new ByteBuffer().appendUtf8(buildJid())
                   .writeByte(0).appendUtf8(this.normalizedName).writeByte(0).appendUtf8(this.password)
                   .toBase64());
                sendMessage(auth);
            }
            return;
        }
        else if (elem.findChild(GlobalState.getText(267675)) != null)
        {
            // Requests binding with a resource child and moves to phase 60.
            XmlElement bind = XmlElement.create(136517)
                               .setType(200492);
            bind.addChildWithXmlns(267675, 2102655).addChild(GlobalState.getText(530021),
                                         GlobalState.getText(266113));
            sendWithId(bind);
            this.phase = 60;
            return;
        }
        // Features with neither mechanisms nor bind are reported with text 834, and the session
        // stops.
        StreamSession.reportStatus(this, 834);
        stopSession();
        this.pendingCount = computeDelay();
    }
}
