package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Static helpers without a home of their own: the marker calls, the pending-entry queue, the top-bar overlay and
 * the icon strip, sounds, connection helpers, the ICQ (OSCAR) replies to tracked requests and the incoming
 * messages, the MRIM contact list, the chat composer, the account form helpers and the mail-service requests.
 */
public final class MainController {

    /** Resources opened by the workers (sockets being polled); set up by GlobalState.initialize. */
    public static Vector openResources;

    /** Icon strip: 16x16 tiles, row by row (resource /i.png). */
    private static Image icons;

    private static Player player;

    /** The mail-service request in flight (an HttpCache handle) and the reply it gave. */
    private static Object request;
    private static Object[] lastResult;

    /** Phone-book entries read for the export list (code 75). */
    private static Object phoneBook;

    // Window templates in /cfg for the screens opened here (header + elements, see WindowManager.createWindow).
    /** Kind 3: ICQ status levels (items with codes 0..5 = setLevel) after "no x-status" in the icon list 17. */
    private static final int T_STATUS = 1960;
    /** Kind 30: menu of the contact or group in slot 1242; items shown by flags 1323 contact, 1324 group, 1325 history. */
    private static final int T_CONTEXT = 2372;
    /** Kind 92: menu of the contact of the open chat (history window 40). */
    private static final int T_ENTRY_MENU = 2431;
    /** Kind 62: a menu whose items carry the codes to run. */
    private static final int T_MENU = 3430;
    /** Kind 144: settings of the mail service (fields / checkboxes on setting slots). */
    private static final int T_SERVICE_SETTINGS = 3460;
    /** Text: NUL-separated names of the hotkey actions 0..11 (Action.actionFor). */
    private static final int TEXT_KEY_ACTIONS = 1136;

    // Tracked ICQ request kinds written by this class (see deliver/dispatch).
    private static final int KIND_PRIVACY = 12;
    private static final int KIND_MOVE = 10;
    private static final int KIND_ROSTER = 18;

    private MainController() {
    }

    // ------------------------------------------------------------------------------------------------------------
    // Markers: placed at method entry or between a load and its cast; nothing around them uses a result.

    public static final void onShow() {
    }

    public static final void onStop() {
    }

    public static final void onInit() {
    }

    public static final void onResume() {
    }

    public static final void onIdle() {
    }

    public static final void onOpened() {
    }

    public static final void onDestroy() {
    }

    public static final void verify() {
    }

    public static final void verifyArray() {
    }

    public static final void verifyState() {
    }

    public static final void checkpoint() {
    }

    public static final void mark() {
    }

    public static final void tick() {
    }

    public static final void pause() {
    }

    public static final void assertReady() {
    }

    public static final void assertValid() {
    }

    public static final void check() {
    }

    public static final void lockBuffers() {
    }

    public static final void trimBuffers() {
    }

    // ------------------------------------------------------------------------------------------------------------
    // Start-up, workers, connections

    /** GlobalState.initialize: loads the icon strip used by drawTile. */
    public static final void initBuffers() {
        try {
            icons = Image.createImage("/i.png");
        } catch (Throwable t) {
            icons = null;
        }
    }

    /** UiActions.addWorker: the worker is kept among the open resources while it is polled. */
    public static final Object prepare(DnsResolver worker) {
        if (openResources != null && !openResources.contains(worker)) {
            openResources.addElement(worker);
        }
        return worker;
    }

    /** UiActions.removeWorker: the worker is no longer an open resource. */
    public static final void dispose(DnsResolver worker) {
        if (openResources != null) {
            openResources.removeElement(worker);
        }
    }

    /** Connector.open of a URL: file:///, datagram://, socket://; the caller casts to the connection it expects. */
    public static final Object openFetcher(String url) throws java.io.IOException {
        return Connector.open(url);
    }

    /** Closes a connection quietly (null-safe). */
    public static final void closeFetcher(Object connection) {
        if (connection instanceof Connection) {
            try {
                ((Connection) connection).close();
            } catch (Throwable t) {
            }
        }
    }

    /** %-encodes UTF-8 text for a URL; spaces become %20. */
    public static final String urlEncode(String s) {
        return urlEncodeFlag(s, false);
    }

    /** %-encodes UTF-8 text; with form set, a space becomes '+' (form fields). */
    public static final String urlEncodeFlag(String s, boolean form) {
        if (s == null) {
            return GlobalState.getEmptyText();
        }
        StringBuffer out = StreamSession.borrowStringBuffer();
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Throwable t) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                out.append((char) c);
            } else if (c == ' ' && form) {
                out.append('+');
            } else {
                out.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
            }
        }
        return StreamSession.releaseString(out);
    }

    /**
     * XMPP over TLS (JIDs with the suffix of text 660720): the session waits in state 4 for its {@code authToken}
     * (the X-GOOGLE-TOKEN, or a Throwable); Command2 45 fetches it through ClientLogin.
     */
    public static final void connectAsync(SyncSession session) {
        session.authToken = null;
        new Command2(45, session);
    }

    /** Command2 45: ClientLogin for the mail service of the JID; the Auth value is the SASL token. */
    public static final void fetchToken(SyncSession session) {
        HttpClient http = null;
        try {
            CommandDispatcher.acquire(0);
            StringBuffer body = StreamSession.borrowStringBuffer().append("accountType=HOSTED_OR_GOOGLE&Email=")
                    .append(urlEncodeFlag(session.name, true)).append("&Passwd=")
                    .append(urlEncodeFlag(session.getPassword(), true))
                    .append("&service=mail&source=").append(urlEncodeFlag(GlobalState.getEmptyText(), true));
            ByteBuffer form = new ByteBuffer().writeStringRaw(StreamSession.releaseString(body));
            http = HttpClient.create("https://www.google.com/accounts/ClientLogin", null, 0);
            http.setMethod(StreamSession.toStringLong(1414745936L));
            http.setHeaderByKey(790262, 2166485);
            http.write(form.data, form.size);
            if (http.execute() != 200) {
                throw new SecurityException();
            }
            String reply = new ByteBuffer(http).toText();
            int at = reply.indexOf("Auth=");
            if (at < 0) {
                throw new SecurityException();
            }
            int end = reply.indexOf('\n', at);
            session.authToken = reply.substring(at + 5, end < 0 ? reply.length() : end).trim();
        } catch (Throwable t) {
            session.authToken = t;
        } finally {
            try {
                http.close();
            } catch (Throwable ignored) {
            }
            CommandDispatcher.release(0);
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Sounds

    /** Plays sound {@code id}: resource /&lt;id&gt;.mid or .wav if present, else a short tone. */
    public static final void play(int id) {
        InputStream in = null;
        try {
            stopSound();
            in = MainController.class.getResourceAsStream("/" + id + ".mid");
            String type = "audio/midi";
            if (in == null) {
                in = MainController.class.getResourceAsStream("/" + id + ".wav");
                type = "audio/x-wav";
            }
            if (in != null) {
                (player = Manager.createPlayer(in, type)).start();
            } else {
                Manager.playTone(60 + (id % 12) * 2, 150 + (id % 4) * 50, 80);
            }
        } catch (Throwable t) {
            try { if (in != null) in.close(); } catch (Throwable ignored) { }
        }
    }

    /** Each tick: releases a player that has finished. */
    public static final void checkSoundEnabled() {
        Player p = player;
        if (p != null && p.getState() != Player.STARTED) {
            stopSound();
        }
    }

    private static void stopSound() {
        Player p = player;
        player = null;
        if (p != null) {
            try {
                p.close();
            } catch (Throwable t) {
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Entries with pending (unread) events: GlobalState slot 1132

    /** Action.start: the queue. */
    public static final void queueLoad() {
        GlobalState.setSlot(1132, StreamSession.borrowVector());
    }

    /** Action.start, after the accounts are loaded: queue every contact that still has an unread event. */
    public static final void queueRefresh() {
        Vector accounts = GlobalState.getVector(1130);
        for (int i = 0; i < TextUtils.sizeOrZero(accounts); i++) {
            Enumeration e = MemberInfo.getAt(accounts, i).lookup.elements();
            while (e.hasMoreElements()) {
                EntryBase entry = (EntryBase) e.nextElement();
                if (entry.unreadKind != 0) {
                    enqueueNode(entry);
                }
            }
        }
    }

    public static final void enqueueNode(EntryBase entry) {
        Vector queue = GlobalState.getVector(1132);
        if (queue != null && !queue.contains(entry)) {
            queue.addElement(entry);
            Action.dirty = true;
        }
    }

    public static final void dequeueNode(EntryBase entry) {
        Vector queue = GlobalState.getVector(1132);
        if (queue != null && queue.removeElement(entry)) {
            Action.dirty = true;
        }
    }

    public static final int countQueued() {
        return TextUtils.sizeOrZero(GlobalState.getVector(1132));
    }

    /** Some queued entry belongs to the account. */
    public static final boolean isQueued(MemberInfo account) {
        return firstQueued(account) != null;
    }

    /** Icon of the account's first queued entry (any account if null); else the account's status icon. */
    public static final int selectCursor(MemberInfo account) {
        EntryBase entry = firstQueued(account);
        if (entry != null) {
            return entry.getIconType();
        }
        return account != null ? account.getKind() : 0;
    }

    private static EntryBase firstQueued(MemberInfo account) {
        Vector queue = GlobalState.getVector(1132);
        for (int i = 0; i < TextUtils.sizeOrZero(queue); i++) {
            EntryBase entry = (EntryBase) queue.elementAt(i);
            if (account == null || entry.owner == account) {
                return entry;
            }
        }
        return null;
    }

    /** EntryBase.getMenuKind and the chat for a contact that asked for our authorization: answer it first (prompt 128). */
    public static final int resetAll() {
        return 128;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Painting: the overlay icon in the top bar, the pending list under the contact list, the icon strip

    private static int overlayX() {
        return GlobalState.getInt(1382) - 18;
    }

    /** After all windows: the icon of the first queued entry at the top right, blinking, when a window covers the list. */
    public static final void drawOverlay(Painter painter) {
        ScrollMenu top = WindowManager.topWindow();
        if (countQueued() == 0 || top == null || top.kind == 4) {
            return;
        }
        if (GlobalState.isSet(1388)) {
            return;
        }
        painter.setClip(0, 0, GlobalState.getInt(1382), GlobalState.getInt(1383));
        painter.drawIcons(selectCursor(null) & ~0x4000, overlayX(), 2);
    }

    /** A tap on the overlay icon opens the first queued entry; returns the code to dispatch, or 0. */
    public static final int hitTestOverlay(int x, int y) {
        ScrollMenu top = WindowManager.topWindow();
        if (countQueued() == 0 || top == null || top.kind == 4) {
            return 0;
        }
        if (x < overlayX() - 2 || y > 20) {
            return 0;
        }
        EntryBase entry = firstQueued(null);
        GlobalState.setCurrentSlot(entry);
        GlobalState.setMemberInfo(entry.owner);
        return entry.getMenuKind();
    }

    /** Contact list: a row of the queued entries' icons along the bottom of the list area. */
    public static final void drawPendingList(Painter painter) {
        Vector queue = GlobalState.getVector(1132);
        int n = TextUtils.sizeOrZero(queue);
        if (n == 0) {
            return;
        }
        Graphics g = painter.graphics;
        int left = g.getClipX();
        int right = left + g.getClipWidth();
        int y = g.getClipY() + g.getClipHeight() - 17;
        int x = right - 17;
        for (int i = 0; i < n && x >= left; i++, x -= 17) {
            painter.drawIcons(((EntryBase) queue.elementAt(i)).getIconType() & ~0x4000, x, y);
        }
    }

    /** Draws icon {@code icon} (16x16 tiles of /i.png, row by row; 247 is 6 pixels high) at x, y. */
    public static final void drawTile(Graphics g, int icon, int x, int y) {
        if (icon < 0) {
            return;
        }
        int h = Painter.getRowHeight(icon);
        Image strip = icons;
        if (strip != null) {
            int perRow = strip.getWidth() >> 4;
            int sx = (icon % perRow) << 4;
            int sy = (icon / perRow) << 4;
            if (sy + h <= strip.getHeight()) {
                int cx = g.getClipX();
                int cy = g.getClipY();
                int cw = g.getClipWidth();
                int ch = g.getClipHeight();
                g.clipRect(x, y, 16, h);
                g.drawImage(strip, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
                g.setClip(cx, cy, cw, ch);
                return;
            }
        }
        int color = g.getColor();
        switch (icon) {
            case 24:
            case 25:
                g.drawRect(x + 2, y + 2, 11, 11);
                if (icon == 25) {
                    g.drawLine(x + 4, y + 7, x + 7, y + 11);
                    g.drawLine(x + 7, y + 11, x + 12, y + 4);
                }
                break;
            case 244:
                g.fillTriangle(x + 5, y + 3, x + 5, y + 13, x + 10, y + 8);
                break;
            case 247:
                g.fillTriangle(x + 4, y + 1, x + 12, y + 1, x + 8, y + 5);
                break;
            default:
                g.setColor(((icon * 0x9E3779) & 0xC0C0C0) | 0x202020);
                g.fillArc(x + 3, y + 3, 10, 10, 0, 360);
                g.setColor(color);
                g.drawArc(x + 3, y + 3, 10, 10, 0, 360);
                break;
        }
        g.setColor(color);
    }

    // ------------------------------------------------------------------------------------------------------------
    // ICQ: tracked requests (ClientSession.pendingList holds Object[]{Integer reqId, Integer kind, ...})

    private static int findPending(ClientSession session, int reqId) {
        Vector pending = session.pendingList;
        int i = TextUtils.sizeOrZero(pending);
        while (--i >= 0) {
            Object id = ((Object[]) pending.elementAt(i))[0];
            onStop();
            if (((Integer) id).intValue() == reqId) {
                return i;
            }
        }
        return -1;
    }

    private static int kindOf(Object[] entry) {
        Object kind = entry[1];
        onStop();
        return ((Integer) kind).intValue();
    }

    /** SNAC 13,06 (roster), 15,03 (ICQ meta reply) and 25,03 (directory reply): runs the tracked request's handler; flags bit 0 = more follow. */
    public static final void dispatch(ClientSession session, ByteBuffer packet, int reqId, int flags) {
        int index = findPending(session, reqId);
        if (index < 0) {
            return;
        }
        Object[] entry = (Object[]) session.pendingList.elementAt(index);
        boolean done;
        switch (kindOf(entry)) {
            case 7:
                done = Protocol.handleInfoReply(session, packet, flags, entry);
                break;
            case 8:
                done = Protocol.handleOfflineReply(session, packet);
                break;
            case 9:
                done = Protocol.handleSearchReply(session, packet, entry);
                break;
            case 21:
                done = Protocol.handleNickLookupReply(session, packet, entry);
                break;
            case 22:
                done = Protocol.handleDirectoryInfoReply(session, packet, entry);
                break;
            case 23:
                packet.skip(10);
                packet.readLittleEndianShort();
                packet.readLittleEndianShort();
                packet.readLittleEndianShort();
                done = Protocol.onNameUpdateResult(packet.size > 0 ? packet.readUnsignedByte() : 0);
                break;
            case KIND_ROSTER:
                done = readRoster(session, packet, (flags & 1) == 0);
                break;
            default:
                done = true;
                break;
        }
        if (done) {
            session.pendingList.removeElement(entry);
        }
    }

    /** The tracked request reqId, taken off the session's list; null when there is none. */
    private static Object[] takePending(ClientSession session, int reqId) {
        int index = findPending(session, reqId);
        if (index < 0) {
            return null;
        }
        Object[] entry = (Object[]) session.pendingList.elementAt(index);
        session.pendingList.removeElementAt(index);
        return entry;
    }

    /** SNAC 13,0E (SSI modification ack: u16 status) and 01,0F (own info for the status request). */
    public static final void deliver(ClientSession session, ByteBuffer packet, int reqId) {
        Object[] entry = takePending(session, reqId);
        if (entry == null) {
            return;
        }
        int kind = kindOf(entry);
        if (kind == 17) {
            CommandDispatcher.applyMode(session);
            return;
        }
        answer(session, kind, packet.size >= 2 ? packet.readUnsignedShort() : 0, entry);
    }

    /** SNAC 04,01 / 15,01 error for a request: its handler learns the failure. */
    public static final void signal(ClientSession session, int reqId) {
        Object[] entry = takePending(session, reqId);
        if (entry == null) {
            return;
        }
        int kind = kindOf(entry);
        switch (kind) {
            case 9:
            case 21:
            case 22:
                UiActions.finishSearchResults();
                return;
            case 23:
                Protocol.onNameUpdateResult(0);
                return;
            case 7:
            case 8:
            case 17:
            case KIND_ROSTER:
                return;
            default:
                answer(session, kind, 1, entry);
        }
    }

    private static void answer(ClientSession session, int kind, int error, Object[] entry) {
        switch (kind) {
            case 0:
                UiActions.onContactRenamed(error, entry);
                break;
            case 1:
                UiActions.onGroupRenamed(error, entry);
                break;
            case 2:
                UiActions.onGroupDeleted(session, error, entry);
                break;
            case 4:
                UiActions.onGroupAdded(session, error, entry);
                break;
            case 5:
                UiActions.onContactDeleted(session, error, entry);
                break;
            case 6:
                if (error == 0) {
                    String uin = (String) entry[2];
                    ItemGroup group = (ItemGroup) entry[4];
                    Object itemId = entry[5];
                    onStop();
                    EntryBase old = session.find(uin);
                    if (old != null) {
                        session.removeItem(old);
                    }
                    group.appendItem(new MailContact(session, ((Integer) itemId).intValue(), group.groupId, uin,
                            TextUtils.isNotEmpty((String) entry[3]) ? (String) entry[3] : uin, false));
                } else {
                    StreamSession.onError(entry, error);
                }
                session.send(CommandDispatcher.buildEditEnd(session));
                break;
            case KIND_PRIVACY:
                if (error == 0) {
                    Object type = entry[3];
                    onStop();
                    Object id = entry[4];
                    onStop();
                    ((MailContact) entry[2]).setPrivacyItemId(((Integer) type).intValue(), ((Integer) id).intValue());
                    Action.dirty = true;
                } else {
                    StreamSession.onError(entry, error);
                }
                break;
            case KIND_MOVE:
                if (error == 0) {
                    MailContact contact = (MailContact) entry[2];
                    Action from = (Action) entry[3];
                    Action to = (Action) entry[4];
                    session.send(CommandDispatcher.buildPacket(session, 4874,
                            contact.encodeBuddyItem(2, contact.fullName, ((ItemGroup) from).groupId)));
                    contact.groupId = ((ItemGroup) to).groupId;
                    from.items.removeElement(contact);
                    to.appendItem(contact);
                    Action.dirty = true;
                } else {
                    StreamSession.onError(entry, error);
                }
                session.send(CommandDispatcher.buildEditEnd(session));
                break;
            default:
                break;
        }
    }

    /** SSI 13,06: groups, contacts, visible/invisible/ignore items and the visibility item; the last packet logs in. */
    private static boolean readRoster(ClientSession session, ByteBuffer packet, boolean last) {
        try {
            packet.readUnsignedByte();
            int count = packet.readUnsignedShort();
            while (--count >= 0) {
                String name = packet.readSizedString();
                int groupId = packet.readUnsignedShort();
                int itemId = packet.readUnsignedShort();
                int type = packet.readUnsignedShort();
                int length = packet.readUnsignedShort();
                String nick = null;
                boolean awaiting = false;
                int visibility = -1;
                while (length > 0) {
                    int tag = packet.readUnsignedShort();
                    int size = packet.readUnsignedShort();
                    length -= size + 4;
                    if (tag == 0x131) {
                        nick = new String(packet.readBytesInto(new byte[size], 0, size), "UTF-8");
                    } else if (tag == 0x66) {
                        awaiting = true;
                        packet.skip(size);
                    } else if (tag == 0xCA && size == 1) {
                        visibility = packet.readUnsignedByte();
                    } else {
                        packet.skip(size);
                    }
                }
                switch (type) {
                    case 0: {
                        String key = name.toLowerCase();
                        EntryBase old = session.find(key);
                        if (old != null) {
                            session.removeItem(old);
                        }
                        Action group = session.findGroup(groupId);
                        MailContact contact = new MailContact(session, itemId, groupId, key,
                                TextUtils.isNotEmpty(nick) ? nick : name, false, awaiting ? name : null);
                        (group != null ? group : session.defaultGroup).appendItem(contact);
                        break;
                    }
                    case 1:
                        if (groupId != 0 && session.findGroup(groupId) == null) {
                            session.addGroup(new ItemGroup(session, groupId, name));
                        }
                        break;
                    case 2:
                        session.setVisibleId(name.toLowerCase(), itemId);
                        break;
                    case 3:
                        session.setInvisibleId(name.toLowerCase(), itemId);
                        break;
                    case 14:
                        session.setIgnoreId(name.toLowerCase(), itemId);
                        break;
                    case 4:
                        session.visibilityItemId = itemId;
                        if (visibility > 0) {
                            session.requestVisibility(visibility);
                            session.commitVisibility();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
        }
        if (!last) {
            return false;
        }
        session.applyPrivacyIds();
        session.sendRaw(CommandDispatcher.buildPacketWithBody(session, 4871, null));
        session.onLoggedIn();
        session.sendRaw(CommandDispatcher.buildClientReady(session));
        session.send(Protocol.buildOfflineRequest(session));
        Action.dirty = true;
        return true;
    }

    /** Move a contact: SSI add under the new group (its ack deletes the old item, see answer). */
    public static final ByteBuffer buildMoveRequest(ClientSession session, MailContact contact, Action from, Action to) {
        return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, 4872,
                contact.encodeBuddyItem(3, contact.fullName, ((ItemGroup) to).groupId)),
                CommandDispatcher.integerOf(KIND_MOVE), contact, from, to));
    }

    /** Ignore list (SSI item type 14): adds the contact, or removes it when it is in the list. */
    public static final ByteBuffer buildPendingRequest(ClientSession session, MailContact contact) {
        return privacyItem(session, contact, 14, contact.ignoreItemId);
    }

    /** Visible list (SSI item type 2). */
    public static final ByteBuffer buildNoteRequest(ClientSession session, MailContact contact) {
        return privacyItem(session, contact, 2, contact.visibleItemId);
    }

    /** Invisible list (SSI item type 3). */
    public static final ByteBuffer buildRecordingRequest(ClientSession session, MailContact contact) {
        return privacyItem(session, contact, 3, contact.invisibleItemId);
    }

    private static ByteBuffer privacyItem(ClientSession session, MailContact contact, int type, int itemId) {
        boolean add = itemId == 0;
        int id = add ? session.allocateId() : itemId;
        return session.trackRequest(TextUtils.objectArray(CommandDispatcher.buildPacket(session, add ? 4872 : 4874,
                new ByteBuffer().writeLengthPrefixedString(contact.email).writeShort(0).writeShort(id).writeShort(type)
                        .writeShort(0)),
                CommandDispatcher.integerOf(KIND_PRIVACY), contact, CommandDispatcher.integerOf(type),
                CommandDispatcher.integerOf(add ? id : 0)));
    }

    /**
     * SNAC 04,07: an incoming message. Cookie, channel, sender, warning level, fixed TLVs, then channel 1 (TLV 2:
     * fragments 0x0501 caps, 0x0101 text with its charset), channel 2 (TLV 5 rendezvous, TLV 0x2711 with the
     * plain-text message) or channel 4 (TLV 5: uin, type, flags, text).
     */
    public static final void handleCommandPacket(ClientSession session, ByteBuffer packet) {
        try {
            long cookie = packet.readLong();
            int channel = packet.readUnsignedShort();
            String sender = packet.readString8();
            packet.readUnsignedShort();
            for (int n = packet.readUnsignedShort(); --n >= 0;) {
                packet.readUnsignedShort();
                packet.skip(packet.readUnsignedShort());
            }
            String text = null;
            while (packet.size >= 4 && text == null) {
                int tag = packet.readUnsignedShort();
                int length = packet.readUnsignedShort();
                ByteBuffer tlv = new ByteBuffer().copyFrom(packet, length);
                if (channel == 1 && tag == 2) {
                    text = readChannelOne(tlv);
                } else if (channel == 2 && tag == 5) {
                    text = readChannelTwo(session, tlv, cookie, sender);
                } else if (channel == 4 && tag == 5) {
                    tlv.readInt();
                    int type = tlv.readUnsignedByte();
                    tlv.readUnsignedByte();
                    if ((type & 0xFF) == 1 || (type & 0xFF) == 4) {
                        text = tlv.readOptionalString();
                    }
                }
            }
            if (TextUtils.isNotEmpty(text)) {
                session.receiveMessage(sender, GlobalState.getLong(1384), text);
            }
        } catch (Throwable t) {
        }
    }

    private static String readChannelOne(ByteBuffer tlv) throws java.io.IOException {
        while (tlv.size >= 4) {
            int id = tlv.readUnsignedShort();
            int length = tlv.readUnsignedShort();
            if (id != 0x0101) {
                tlv.skip(length);
                continue;
            }
            int charset = tlv.readUnsignedShort();
            tlv.readUnsignedShort();
            length -= 4;
            if (charset == 2) {
                return tlv.readUtf16Len(length);
            }
            byte[] bytes = tlv.readBytesInto(new byte[length], 0, length);
            return charset == 0 ? new String(bytes, "UTF-8") : new String(bytes);
        }
        return null;
    }

    private static String readChannelTwo(ClientSession session, ByteBuffer tlv, long cookie, String sender)
            throws java.io.IOException {
        if (tlv.readUnsignedShort() != 0) {
            return null;
        }
        tlv.skip(24);
        while (tlv.size >= 4) {
            int tag = tlv.readUnsignedShort();
            int length = tlv.readUnsignedShort();
            if (tag != 0x2711) {
                tlv.skip(length);
                continue;
            }
            tlv.skip(tlv.readLittleEndianShort());
            tlv.skip(tlv.readLittleEndianShort());
            int type = tlv.readUnsignedByte();
            tlv.readUnsignedByte();
            tlv.skip(4);
            String text = tlv.readUtfChecked();
            session.send(CommandDispatcher.buildMessageAck(session, cookie, sender));
            return type == 1 ? text : null;
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------------------------
    // MRIM: CONTACT_LIST2 (0x1037)

    /**
     * UL status (0 = ok), UL groups, LPS group mask, LPS contact mask, then the groups and the contacts field by
     * field as the masks say ('u' = UL, 's' = LPS). Group: flags, name (UTF-16). Contact (id 20 + index): flags,
     * group, e-mail, nick (UTF-16), server flags, status, phones, then extra fields.
     */
    public static final void onPacket(Session session, ByteBuffer packet) {
        if (packet.readInt() != 0) {
            return;
        }
        int groups = packet.readInt();
        String groupMask = packet.readString();
        String contactMask = packet.readString();
        for (int g = 0; g < groups; g++) {
            int flags = 0;
            String name = null;
            for (int f = 0; f < groupMask.length(); f++) {
                if (groupMask.charAt(f) == 'u') {
                    int value = packet.readInt();
                    if (f == 0) {
                        flags = value;
                    }
                } else if (f == 1) {
                    name = packet.readUtf16String(GlobalState.getEmptyText());
                } else {
                    packet.readString();
                }
            }
            if ((flags & 1) == 0 && findGroup(session, g) == null) {
                session.addGroup(new UiActions(session, flags, g, name));
            }
        }
        for (int id = 20; packet.size >= 4; id++) {
            int flags = 0;
            int groupId = 0;
            int serverFlags = 0;
            int status = 0;
            String address = null;
            String nick = null;
            String phones = GlobalState.getEmptyText();
            String client = GlobalState.getEmptyText();
            for (int f = 0; f < contactMask.length(); f++) {
                boolean number = contactMask.charAt(f) == 'u';
                switch (f) {
                    case 0:
                        flags = packet.readInt();
                        break;
                    case 1:
                        groupId = packet.readInt();
                        break;
                    case 2:
                        address = StringUtil.normalizeAddress(packet.readString().toLowerCase());
                        break;
                    case 3:
                        nick = packet.readUtf16String(null);
                        break;
                    case 4:
                        serverFlags = packet.readInt();
                        break;
                    case 5:
                        status = packet.readInt();
                        break;
                    case 6:
                        phones = packet.readString();
                        break;
                    case 11:
                        client = packet.readString();
                        break;
                    default:
                        if (number) {
                            packet.readInt();
                        } else {
                            packet.readString();
                        }
                        break;
                }
            }
            if ((flags & 1) != 0 || address == null) {
                continue;
            }
            EntryBase old = session.find(address);
            if (old != null) {
                session.removeItem(old);
            }
            Action group = findGroup(session, groupId);
            FileEntry entry = new FileEntry(session, id, flags, serverFlags, address,
                    TextUtils.isNotEmpty(nick) ? nick : address, groupId, status, phones, GlobalState.getEmptyText(), client);
            (group != null ? group : session.defaultGroup).appendItem(entry);
        }
        Action.dirty = true;
    }

    private static Action findGroup(Session session, int groupId) {
        for (int i = session.entries.size(); --i >= 0;) {
            Action group = session.getGroup(i);
            if (group instanceof UiActions && ((UiActions) group).groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Account form (window 1884, codes 76 and 105; fields 1171 login, 1172 password, protocol 1322)

    /** Before the form is filled from an existing account: empty fields. */
    public static final void prepareMessage() {
        GlobalState.clearRange(1171, 1172);
    }

    /** The login as typed, tidied for the protocol of the form (the account's, or 1322: 0 MRIM, 1 ICQ, 2 XMPP). */
    public static final String composeMessage() {
        StreamSession.finishEditing();
        String login = TextUtils.trimSpaces(TextUtils.nullToEmpty(GlobalState.getText(1171)));
        MemberInfo account = GlobalState.getMemberInfo();
        if ((account != null ? account.getModifiers() : GlobalState.getInt(1322)) == 1) {
            return TextUtils.stripIcqUin(login);
        }
        return login.toLowerCase();
    }

    /** Sec/Pen 76: adds the account (or changes the current one's login) and asks to connect it. */
    public static final int sendMessage() {
        ScrollMenu menu = WindowManager.topWindow();
        if (menu.getSelectedKind() == 14) {
            return 198;
        }
        MemberInfo account = GlobalState.getMemberInfo();
        int protocol = account != null ? account.getModifiers() : GlobalState.getInt(1322);
        String login = composeMessage();
        int result = ContactRoster.registerMember(protocol, account, login,
                TextUtils.nullToEmpty(GlobalState.getText(1172)));
        if (0 != result) {
            return CommandDispatcher.handleError(result);
        }
        UiActions.queueForConnect(ContactRoster.findAccount(protocol, login));
        return 0;
    }

    /** Closing the account form: the typed password does not stay in memory. */
    public static final void resetFlags() {
        GlobalState.clearRange(1171, 1172);
        GlobalState.setInt(1315, 0);
    }

    /** Before the status-text window (1572) is built: the text of the previous round is dropped. */
    public static final void resetForm() {
        GlobalState.clearSlot(1166);
    }

    /** Number of contacts of the account. */
    public static final int countContacts(MemberInfo account) {
        return account == null ? 0 : account.lookup.size();
    }

    /** Conference form: one check item per contact of the account (key in the label), checked if it is {@code selected}. */
    public static final ScrollMenu bindAccount(ScrollMenu menu, Session session, Object selected) {
        Vector all = session.getAllItems();
        for (int i = 0; i < TextUtils.sizeOrZero(all); i++) {
            EntryBase entry = (EntryBase) all.elementAt(i);
            if (entry.isNotInList() || entry.isAsking()) {
                continue;
            }
            TextLayout item = TextLayout.createToggle(entry.toString(), entry == selected);
            item.label = entry.getKey();
            menu.addItem(item);
        }
        StreamSession.returnVector(all);
        return menu;
    }

    /** Keys of the checked items from index {@code from} on. */
    public static final Vector selectedItems(ScrollMenu menu, int from) {
        Vector keys = StreamSession.borrowVector();
        for (int i = from; i < menu.items.size(); i++) {
            TextLayout item = (TextLayout) menu.items.elementAt(i);
            if (item.type == 2 && item.data instanceof Boolean && ((Boolean) item.data).booleanValue()) {
                keys.addElement(item.label);
            }
        }
        return keys;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Mail service requests (HttpCache handles: [0] error text id, [1] HTTP status, [2] JSON, [3] body)

    public static final void startRequest(Object handle) {
        request = handle;
        lastResult = null;
    }

    public static final Object currentRequest() {
        return request;
    }

    /** Drops the request in flight (back key on a wait screen). */
    public static final void clearCache() {
        request = null;
        lastResult = null;
    }

    /** 0 when the reply is usable (UiActions.isSuccessCall), else 112 = the message window with the error. */
    public static final int checkResult(Object[] result) {
        request = null;
        lastResult = result;
        if (UiActions.isSuccessCall(result)) {
            return 0;
        }
        Object code = result[0];
        onStop();
        if (((Integer) code).intValue() != 0 && result[2] != null) {
            GlobalState.setText(1173, (String) result[2]);
            return 112;
        }
        return CommandDispatcher.handleError(930);
    }

    /** The JSON tree of the last checked reply (UiActions.readCallResult). */
    public static final Object readAccounts() {
        return lastResult == null ? null : UiActions.readCallResult(lastResult);
    }

    /** Cleanup of the mail actions window (67): forgets the last reply and the marks, so that Back leaves the list. */
    public static final void setLastResult(Object result) {
        lastResult = (Object[]) result;
        ScrollMenu list = folderList();
        for (int i = 0; list != null && i < list.items.size(); i++) {
            TextLayout row = (TextLayout) list.items.elementAt(i);
            if (row.data instanceof Folder && CommandDispatcher.currentFolder().enabledIds.removeElement(((Folder) row.data).id)) {
                row.toggleMark();
            }
        }
    }

    /** The message list (43) in the window stack, or null. */
    private static ScrollMenu folderList() {
        Vector stack = GlobalState.getVector(1150);
        for (int i = TextUtils.sizeOrZero(stack); --i >= 0;) {
            if (((ScrollMenu) stack.elementAt(i)).kind == 43) {
                return (ScrollMenu) stack.elementAt(i);
            }
        }
        return null;
    }

    /** Before a mail action: with no message marked, the message selected in the folder list (or opened) is marked. */
    public static final void fill(Vector markedIds) {
        ScrollMenu list = folderList();
        TextLayout selected;
        if (markedIds.size() == 0 && list != null && (selected = list.getSelectedItem()) != null && selected.data instanceof Folder) {
            markedIds.addElement(((Folder) selected.data).id);
            selected.toggleMark();
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Windows of ActionRouter codes 3, 30, 92, 51, 53, 62, 144 (template or built here)

    private static ScrollMenu showWindow(int template, int kind) {
        ScrollMenu menu = WindowManager.createWindow(template);
        menu.kind = kind;
        WindowManager.addWindow(menu);
        return menu;
    }

    /** A list window of kind {@code kind}: OK dispatches nothing by itself (handlers decide), back closes. */
    private static ScrollMenu newList(int kind) {
        ScrollMenu menu = new ScrollMenu(0, kind, GlobalState.getInt(1382), GlobalState.getWindowAreaHeight(), true);
        menu.mode = 0;
        return menu.setSoftKeys(GlobalState.getText(944), GlobalState.getText(946), 200, 12, 200);
    }

    /** 3: "no x-status" chosen in the ICQ icon list: the plain status levels. */
    public static final void fillMenu() {
        showWindow(T_STATUS, 3);
    }

    /** Pen/Sec 3: the account takes status level {@code level} (its x-status was cleared by setExtendedStatus). */
    public static final int collectChecked(int level) {
        if (level < 0 || level > 5) {
            return -1;
        }
        GlobalState.getMemberInfo().setLevel(level);
        ActionRouter.closeTopWindow();
        return 12;
    }

    private static void setEntryFlags() {
        Object current = GlobalState.getSlot(1242);
        GlobalState.setFlag(1323, current instanceof EntryBase);
        GlobalState.setFlag(1324, current instanceof Action);
        GlobalState.setFlag(1325, current instanceof EntryBase && ((EntryBase) current).getMenuKind() == 40);
        GlobalState.setFlag(1326, current instanceof FileEntry);
    }

    /** 30: menu of the contact or group chosen in the contact list (Protocol.selectForMenu put it into 1242). */
    public static final void updateComposeStateAlt() {
        setEntryFlags();
        ScrollMenu menu = WindowManager.createWindow(T_CONTEXT);
        Object current = GlobalState.getSlot(1242);
        if (current instanceof FileEntry && ((FileEntry) current).isConference()) {
            menu.addText(-1, GlobalState.getText(575), 150);
            menu.addText(-1, GlobalState.getText(892), 151);
        } else if (current instanceof FileEntry) {
            // an SMS item for each of the contact's phones: its label is the number
            Vector phones = TextUtils.splitByChar(((FileEntry) current).note, ',');
            for (int i = 0; i < phones.size(); i++) {
                String phone = TextUtils.elementString(phones, i);
                if (TextUtils.isNotEmpty(phone)) {
                    menu.addItem(TextLayout.createCoded(phone, 87).addString(GlobalState.getText(263950)).addString(phone));
                }
            }
            StreamSession.returnVector(phones);
        }
        WindowManager.addWindow(menu);
    }

    /** Pen/Sec 30: the chosen item's action; actions on a contact need its account online. */
    public static final int findEntry(String text, int action) {
        Object current = GlobalState.getSlot(1242);
        if (action == 200 || current == null) {
            return -1;
        }
        MemberInfo owner = current instanceof EntryBase ? ((EntryBase) current).owner : ((Action) current).owner;
        if (action != 85 && action != 40 && !owner.isEnabled()) {
            return CommandDispatcher.handleError(305);
        }
        if (action == 87) { // an SMS item: the composer writes to its number (slot 1194)
            GlobalState.setText(1194, text);
            action = 63;
        } else {
            GlobalState.clearSlot(1194);
        }
        if (action == 63) {
            GlobalState.clearSlot(1157);
        }
        GlobalState.setMemberInfo(owner);
        return action;
    }

    /** 92: menu of the contact whose chat is open. */
    public static final void updateComposeState() {
        setEntryFlags();
        showWindow(T_ENTRY_MENU, 92);
    }

    /** Pen/Sec 92: 0 clears the chat history; other codes are dispatched (63 keeps the text being written). */
    public static final int checkEntryText(String text, int action) {
        EntryBase entry = GlobalState.getCurrentEntry();
        if (entry == null || action == 200) {
            return -1;
        }
        if (action == 0) {
            entry.clearRecords();
            Action.dirty = true;
            return 4;
        }
        return action;
    }

    private static String keyName(int key) {
        return key == 0 ? "*" : key == 1 ? "#" : String.valueOf((char) ('0' + key - 2));
    }

    /** 51: the twelve hotkeys (* # 0..9, settings 205..216) with the action each one runs. */
    public static final void openMenuKeys() {
        Vector names = TextUtils.splitByChar(TextUtils.nullToEmpty(GlobalState.getText(TEXT_KEY_ACTIONS)), '\0');
        ScrollMenu menu = newList(51);
        for (int key = 0; key < 12; key++) {
            String name = TextUtils.nullToEmpty(TextUtils.elementString(names, GlobalState.getInt(205 + key)));
            menu.addItem(TextLayout.createCoded(keyName(key), key).addString(keyName(key)).addString(": ")
                    .addString(name));
        }
        StreamSession.returnVector(names);
        WindowManager.addWindow(menu);
    }

    /** Pen/Sec 51: remembers the key (1226) and opens the choice of its action. */
    public static final int handleMenuKey(int key) {
        if (key < 0 || key >= 12) {
            return -1;
        }
        GlobalState.setSlot(1226, CommandDispatcher.integerOf(key));
        return 53;
    }

    /** 53: the actions a hotkey can run; the current one is selected. */
    public static final void resetFlagsAlt() {
        Vector names = TextUtils.splitByChar(TextUtils.nullToEmpty(GlobalState.getText(TEXT_KEY_ACTIONS)), '\0');
        ScrollMenu menu = newList(53);
        int count = names.size();
        for (int i = 0; i < count; i++) {
            String name = TextUtils.elementString(names, i);
            menu.addItem(TextLayout.createCoded(name, i).addString(name));
        }
        StreamSession.returnVector(names);
        Object key = GlobalState.getSlot(1226);
        onStop();
        if (key != null && count > 0) {
            menu.selected = TextUtils.min(GlobalState.getInt(205 + ((Integer) key).intValue()), count - 1);
        }
        WindowManager.addWindow(menu);
    }

    /** Pen/Sec 53: the chosen action goes to the key's setting; back to the refreshed key list. */
    public static final int checkFlagsText(String text) {
        Object key = GlobalState.getSlot(1226);
        onStop();
        ScrollMenu menu = WindowManager.topWindow();
        if (key == null || text == null) {
            return 12;
        }
        GlobalState.setInt(205 + ((Integer) key).intValue(), menu.getSelectedCode());
        GlobalState.save(true);
        return 51;
    }

    /** 62: a menu of the template T_MENU (its items carry the codes to run). */
    public static final void updateFlagState() {
        showWindow(T_MENU, 62);
    }

    /** Pen/Sec 62: runs the chosen item's code. */
    public static final int handleSelectKey(String text, int code) {
        return code == 200 ? -1 : code;
    }

    /** 144: settings of the mail service. */
    public static final void showDialog() {
        showWindow(T_SERVICE_SETTINGS, 144);
    }

    /** Sec 144: keeps the edited fields. */
    public static final int handleSettingResult2(ScrollMenu menu) {
        int result = StreamSession.finishEditing();
        GlobalState.save(true);
        return result;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Chat composer: 63 shows the text of slot 1157 for the contact of slot 1242, 65 edits it in the phone's editor

    /** The editor of code 65 and whether the phone has shown it. */
    private static Command2 editor;
    private static boolean editorShown;

    /** 63: the text being written; FIRE on it edits it (65), on "Menu" opens the text menu 84, left key sends it,
     *  right key goes back. Modal: addWindow keeps it on top, so a code run from it (65, 84) closes it first; they
     *  come back to it with the text in 1157, closing the text menu and its lists (93, 94, 95). With a phone number
     *  in 1194 it writes an SMS: its menu is the SMS text menu 87. */
    public static final void openComposer() {
        while (WindowManager.hasWindow(84)) {
            ActionRouter.closeTopWindow();
        }
        EntryBase entry = GlobalState.getCurrentEntry();
        String text = GlobalState.getText(1157);
        String phone = GlobalState.getText(1194);
        ScrollMenu menu = newList(63).setSoftKeys(GlobalState.getText(956), GlobalState.getText(946), 0, 0, 199);
        menu.modal = true;
        menu.addLine(entry.toString(), 8);
        if (phone != null) {
            menu.addLine(GlobalState.getText(263950).concat(phone), 8);
        }
        menu.addItem(TextLayout.createCoded(GlobalState.getText(956), 65).addWrapped(
                TextUtils.isNotEmpty(text) ? text : GlobalState.getText(956), 1, 7));
        menu.addText(-1, GlobalState.getText(308), phone != null ? 87 : 84);
        WindowManager.addWindow(menu);
    }

    /** Cur 63: the contact's account went offline: the composer closes (the text stays in 1157). */
    public static final int checkComposer() {
        EntryBase entry = GlobalState.getCurrentEntry();
        if (entry == null || !entry.owner.isEnabled()) {
            return 12;
        }
        return 0;
    }

    /** Sec 63: sends the text to the contact (as an SMS to the number of 1194 if set) and shows the chat. */
    public static final int checkPermission2() {
        String text = TextUtils.nullToEmpty(GlobalState.getText(1157));
        if (StringUtil.isEmpty(text)) {
            return 65;
        }
        EntryBase entry = GlobalState.getCurrentEntry();
        String phone = GlobalState.getText(1194);
        int result = phone == null ? entry.sendText(text) : ((Session) entry.owner).sendSms((FileEntry) entry, text, phone);
        if (0 != result) {
            return CommandDispatcher.handleError(result);
        }
        GlobalState.clearSlot(1157);
        ActionRouter.closeTopWindow();
        return 40;
    }

    /** Def 63: leaves the composer; the unsent text is kept for the next time. */
    public static final int confirmComposer() {
        return 12;
    }

    /** 65: the phone's text editor on slot 1157 (a window of kind 65 stays below it until it returns). */
    public static final void openTextBox() {
        ScrollMenu box = newList(65).setSoftKeys(GlobalState.getText(944), GlobalState.getText(946), 0, 12, 200);
        TextLayout field = TextLayout.createField(GlobalState.getText(956),
                TextUtils.nullToEmpty(GlobalState.getText(1157)), 2000, 0, GlobalState.getText(956));
        box.addItem(field);
        WindowManager.addWindow(box);
        editorShown = false;
        editor = new Command2(box, field);
    }

    /** Cur 65: once the editor has been shown and closed again, its text goes back to the composer. */
    public static final int trimTextBox() {
        Command2 box = editor;
        if (box == null) {
            return 0;
        }
        if (box.isShown()) {
            editorShown = true;
            return 0;
        }
        return editorShown ? trimTextBox2() : 0;
    }

    /** Sec 65 (and Cur 65 once the editor is closed): the edited text goes to slot 1157; back to the composer. */
    public static final int trimTextBox2() {
        editor = null;
        ScrollMenu box = WindowManager.topWindow();
        if (box != null && box.kind == 65 && box.items.size() > 0) {
            Object[] data = (Object[]) ((TextLayout) box.items.lastElement()).data;
            GlobalState.setText(1157, StringUtil.intern(TextUtils.nullToEmpty((String) data[0])));
        }
        ActionRouter.closeTopWindow();
        return 63;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Conference member (66): the card of slot 1199

    /** 66: the member's card (ContactData in 1199, filled by UiActions.openMemberCard). */
    public static final void openRecipients() {
        ScrollMenu card = ((ContactData) GlobalState.getSlot(1199)).buildForm(2838);
        card.kind = 66;
        card.fireCode = 200; // FIRE: nothing (2838's 182 adds a search result)
        WindowManager.addWindow(card);
    }

    /** Sec 66: write to the member: the contact (temporary if not in the list) becomes current, composer opens. */
    public static final int clearRecipients() {
        ContactData card = (ContactData) GlobalState.getSlot(1199);
        MemberInfo owner = card.getItem();
        String key = card.getContactId();
        EntryBase entry = owner.find(key);
        if (entry == null) {
            entry = owner.createItem(key);
        }
        GlobalState.setCurrentSlot(entry);
        GlobalState.clearSlot(1157);
        return 63;
    }

    /** 151: the account's contacts, to be checked and invited into the conference of slot 1242. */
    public static final void openInvite() {
        FileEntry conference = GlobalState.getCurrentFileEntry();
        ScrollMenu menu = newList(151).setSoftKeys(GlobalState.getText(892), GlobalState.getText(946), 0, 12, 200);
        menu.addLine(conference.toString(), 1);
        WindowManager.addWindow(bindAccount(menu, (Session) conference.owner, null));
    }

    /** Sec 151: the checked contacts join the conference; then its members (150). */
    public static final int invite(ScrollMenu menu) {
        FileEntry conference = GlobalState.getCurrentFileEntry();
        int result = ((Session) conference.owner).addConferenceMembers(conference, selectedItems(menu, 0));
        if (0 != result) {
            return CommandDispatcher.handleError(result);
        }
        return 150;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Phone book export (24 -> 46 -> 75): contacts of the MRIM account with phones go into the phone book

    /** CommandDispatcher.pollPhoneBook(75): the phone book as read (Vector of {name, String[] phones}). */
    public static final void open(Object result) {
        phoneBook = result;
    }

    /** 75: queues the account's contacts with phones that the phone book lacks; writes the first. */
    public static final void checkPermission() {
        Vector queue = StreamSession.borrowVector();
        Vector known = phoneBook instanceof Vector ? (Vector) phoneBook : null;
        Enumeration e = GlobalState.getSession().lookup.elements();
        while (e.hasMoreElements()) {
            Object item = e.nextElement();
            if (!(item instanceof FileEntry)) {
                continue;
            }
            FileEntry entry = (FileEntry) item;
            if (!TextUtils.isNotEmpty(entry.note) || inPhoneBook(known, entry.toString(), entry.note)) {
                continue;
            }
            queue.addElement(TextUtils.stringArray(entry.toString(), entry.note));
        }
        GlobalState.setSlot(1137, queue);
        StreamSession.showWaitScreen(75, 650);
        exportNext();
    }

    /** Whether the phone book holds the name with the first of the phones (digits compared, a '+' left aside). */
    private static boolean inPhoneBook(Vector known, String name, String phones) {
        String first = TextUtils.digitsOnly((String) TextUtils.splitByChar(phones, ',').firstElement());
        for (int i = 0; i < TextUtils.sizeOrZero(known); i++) {
            Object[] entry = (Object[]) known.elementAt(i);
            String[] numbers = (String[]) entry[1];
            for (int j = 0; name.equals(entry[0]) && j < numbers.length; j++) {
                if (numbers[j] != null && first.equals(TextUtils.digitsOnly(numbers[j]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean exportNext() {
        Vector queue = GlobalState.getVector(1137);
        if (TextUtils.sizeOrZero(queue) == 0) {
            return false;
        }
        String[] pair = (String[]) TextUtils.removeFirstElement(queue);
        GlobalState.setText(1165, pair[0]);
        ContactItem.addToPhoneBook(pair[0], pair[1]);
        return true;
    }

    /** Cur 75: when the phone has stored one contact the next follows; an error or the end closes the window. */
    public static final int checkFolderOpen() {
        Object[] request = (Object[]) GlobalState.getSlot(1218);
        Object result = request == null ? null : request[1];
        if (request != null && result == null) {
            return 0;
        }
        if (result instanceof String) {
            GlobalState.clearSlot(1137);
            ActionRouter.closeTopWindow();
            CommandDispatcher.showErrorText((String) result);
            return -1;
        }
        if (exportNext()) {
            return 0;
        }
        GlobalState.clearSlot(1137);
        phoneBook = null;
        return 12;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Mail service (album/folder requests; base URL text 2230625, folder id 1360, password 1172)

    private static Object idOf(Object item) {
        if (item instanceof Folder) {
            return ((Folder) item).id;
        }
        return item instanceof Object[] ? ((Object[]) item)[0] : item;
    }

    /** POST of an action on the folder 1360: wait window of kind {@code kind}, request in flight. */
    public static final void postFolderRequest(int kind, int textId, ByteBuffer params) {
        StreamSession.showWaitScreen(kind, textId);
        startRequest(HttpCache.post(new ByteBuffer().writeResource(2230625).writeResource(1313508)
                .writeResource(461792).writeResource(1182186).toText(), params));
    }

    /** The folder 1360 and its password (1172, a locked folder's), the start of every action POST. */
    public static final ByteBuffer folderParams() {
        return new ByteBuffer().writeResource(527697).writeIntAsString(GlobalState.getInt(1360)).writeResource(658833)
                .writeStringRaw(urlEncodeFlag(TextUtils.nullToEmpty(GlobalState.getText(1172)), true));
    }

    /** null while the request runs; else 0 or the error code (see checkResult). */
    private static int pollRequest() {
        Object[] result = HttpCache.poll(request);
        if (result == null) {
            return -1;
        }
        return checkResult(result);
    }

    /** 42 (after confirm 61): the marked messages of the folder are deleted. */
    public static final void openInbox() {
        ItemRecord folder = CommandDispatcher.currentFolder();
        fill(folder.enabledIds);
        ByteBuffer params = folderParams().writeStringRaw("&action=delete");
        for (int i = 0; i < TextUtils.sizeOrZero(folder.enabledIds); i++) {
            params.writeStringRaw("&id=").writeObject(idOf(folder.enabledIds.elementAt(i)));
        }
        postFolderRequest(42, 408, params);
    }

    /** Cur 42, 48 and 72: when the request is done, marks are dropped and the folder is loaded again (41). */
    public static final int checkInbox() {
        int code = pollRequest();
        if (code != 0) {
            return code < 0 ? 0 : code;
        }
        CommandDispatcher.currentFolder().close();
        ActionRouter.closeTopWindow();
        return 41;
    }

    /** 72: action 1378 (CommandDispatcher.handleMarkedLettersAction) on the marked messages, target folder 1381. */
    public static final void openFolder() {
        ItemRecord folder = CommandDispatcher.currentFolder();
        ByteBuffer params = folderParams().writeStringRaw("&action=").writeIntAsString(GlobalState.getInt(1378))
                .writeStringRaw("&target=").writeIntAsString(GlobalState.getInt(1381));
        for (int i = 0; i < TextUtils.sizeOrZero(folder.enabledIds); i++) {
            params.writeStringRaw("&id=").writeObject(idOf(folder.enabledIds.elementAt(i)));
        }
        postFolderRequest(72, 408, params);
    }

    /** 78: the message selected in the folder list (slot 1149) is fetched. */
    public static final void openMessage() {
        StreamSession.showWaitScreen(78, 686);
        startRequest(HttpCache.fetch(StreamSession.borrowStringBuffer().append(GlobalState.getText(2230625))
                .append(GlobalState.getText(1116779)).append(GlobalState.getText(527697))
                .append(GlobalState.getInt(1360)).append("&id=").append(idOf(GlobalState.getSlot(1149)))));
    }

    /** Cur 78: the reply (JSON) goes into 1149[0..]: the item view (52) shows it. */
    public static final int openFolderStatus() {
        int code = pollRequest();
        if (code != 0) {
            return code < 0 ? 0 : code;
        }
        Object mail = GlobalState.getSlot(1149);
        ActionRouter.closeTopWindow();
        GlobalState.setSlot(1149, TextUtils.objectArray(readAccounts(), mail));
        return 52;
    }

    /** 186: the folder is closed on the server (its password session ends). */
    public static final void closeFolder() {
        postFolderRequest(186, 408, folderParams().writeStringRaw("&action=close"));
    }

    /** Cur 186: done: back to the folder list (38). */
    public static final int checkFolderMode() {
        int code = pollRequest();
        if (code != 0) {
            return code < 0 ? 0 : code;
        }
        ItemRecord folder = GlobalState.getSession().findFolder(GlobalState.getInt(1360));
        folder.close();
        if (folder.kind == 2) {
            folder.kind = 1;
        }
        ActionRouter.closeTopWindow();
        return 38;
    }

    /** Sec 186: cancel. */
    public static final int checkFolderMode2() {
        clearCache();
        return 12;
    }

    /** 202: the folder list of the account is fetched again. */
    public static final void openSettings() {
        StreamSession.showWaitScreen(202, 684);
        startRequest(HttpCache.fetch(StreamSession.borrowStringBuffer().append(GlobalState.getText(2230625))
                .append(GlobalState.getText(1116779)).append(GlobalState.getText(527320))
                .append(GlobalState.getText(592955)).append(GlobalState.getText(1182186))
                .append(GlobalState.getText(461892)).append(GlobalState.getText(65642))));
    }

    /** Cur 202: the account's folders are replaced by the reply; the folder list opens. */
    public static final int checkSettings() {
        int code = pollRequest();
        if (code != 0) {
            return code < 0 ? 0 : code;
        }
        GlobalState.getSession().load(readAccounts());
        ActionRouter.closeTopWindow();
        return 38;
    }

    // ------------------------------------------------------------------------------------------------------------
    // The messages of a folder (43), one message (52), moving marked messages (48)

    private static ItemRecord openedFolder() {
        return GlobalState.getSession().findFolder(GlobalState.getInt(1360));
    }

    /** 43: the loaded messages of folder 1360, one row each (label = message id, as PagingController.selectItem expects). */
    public static final void showFolder() {
        ItemRecord folder = openedFolder();
        ScrollMenu list = newList(43);
        Vector ids = folder.filtered ? folder.filteredItems : folder.getExistingIds();
        for (int i = 0; i < ids.size(); i++) {
            Folder mail = folder.getItem((String) ids.elementAt(i));
            if (mail == null) {
                continue;
            }
            list.addItem(TextLayout.createCoded(mail.id, 200).addMark(folder.enabledIds.contains(mail.id) ? 25 : 24, true)
                    .addIcon(mail.isOpen() ? -1 : 1).addString(TextUtils.nullToEmpty(mail.from))
                    .addWrapped(TextUtils.nullToEmpty(mail.subject), 0, 6).setData(mail));
        }
        String last = GlobalState.getText(1224);
        if (last != null) {
            list.selectByName(last);
        }
        WindowManager.addWindow(list);
    }

    /** Pen 43: opens the message: it is fetched (78), then shown (52). */
    public static final int openMail(ScrollMenu menu, String id, Object mail) {
        if (!(mail instanceof Folder)) {
            return -1;
        }
        ((Folder) mail).setFlag(4, false);
        GlobalState.setSlot(1149, mail);
        return 78;
    }

    /** Sec 43: marks or unmarks the selected message. */
    public static final int markMail(ScrollMenu menu, String id, Object mail) {
        if (!(mail instanceof Folder)) {
            return -1;
        }
        Vector marked = openedFolder().enabledIds;
        if (!marked.removeElement(((Folder) mail).id)) {
            marked.addElement(((Folder) mail).id);
        }
        menu.getSelectedItem().toggleMark();
        Action.dirty = true;
        return -1;
    }

    /** Def 43: with messages marked, the actions on them (67); else back. */
    public static final int leaveFolder() {
        return openedFolder().enabledIds.size() > 0 ? 67 : 12;
    }

    /** 52: the fetched message (1149 = {reply, message}): sender, subject, text (reply [6]), files, reply and forward;
     *  left key = actions (67), FIRE on a file = 194. */
    public static final void showMail() {
        Object[] fetched = (Object[]) GlobalState.getSlot(1149);
        Folder mail = (Folder) fetched[1];
        GlobalState.setText(1225, mail.id);
        ScrollMenu view = newList(52).setSoftKeys(GlobalState.getText(944), GlobalState.getText(946), 67, 12, 199);
        view.addLine(TextUtils.nullToEmpty(mail.from), 0);
        view.addLine(TextUtils.nullToEmpty(mail.subject), 6);
        view.addItem(TextLayout.createRichText(TextUtils.nullToEmpty(StringUtil.getString(fetched[0], 6))));
        for (int i = 0; i < mail.entries.length; i++) {
            Object[] file = (Object[]) mail.entries[i];
            Object size = file[2];
            onStop();
            view.addItem(TextLayout.createCoded((String) file[1], 194).addIcon(244).addString((String) file[1] + ' '
                    + TextUtils.formatByteSize(((Integer) size).intValue())));
        }
        view.addItem(TextLayout.createCoded(GlobalState.getText(691), 54).addString(GlobalState.getText(691)).setData(Boolean.FALSE));
        view.addItem(TextLayout.createCoded(GlobalState.getText(922), 54).addString(GlobalState.getText(922)).setData(Boolean.TRUE));
        WindowManager.addWindow(view);
    }

    /** Pen 52: "Reply" (data false) or "Forward" (true) opens the letter form (54) on the letter shown; else the row's code. */
    public static final int answerMail(Object forward) {
        if (!(forward instanceof Boolean)) {
            return 0;
        }
        Object[] fetched = (Object[]) GlobalState.getSlot(1149);
        Folder mail = (Folder) fetched[1];
        String text = TextUtils.nullToEmpty(StringUtil.getString(fetched[0], 6));
        if (!((Boolean) forward).booleanValue()) {
            return DirectoryListing.startLetter(mail.from, GlobalState.getText(921) + mail.subject, "\n\n" + mail.from + ":\n" + text, null);
        }
        Object[] files = new Object[mail.entries.length];
        for (int i = 0; i < files.length; i++) { // the attachments stay on the server: "letter:file" (DirectoryListing.addAttachment)
            Object[] file = (Object[]) mail.entries[i];
            files[i] = new String[] {(String) file[1], null, TextUtils.formatByteSize(((Integer) file[2]).intValue()), null, null, null,
                    mail.id + ':' + file[0]};
        }
        return DirectoryListing.startLetter(null, GlobalState.getText(920) + mail.subject, text, files);
    }

    /** 48: the marked messages move to folder 1381 (chosen in the folder list 3776). */
    public static final void moveMails() {
        ItemRecord folder = CommandDispatcher.currentFolder();
        fill(folder.enabledIds);
        ByteBuffer params = folderParams().writeStringRaw("&action=move&target=").writeIntAsString(GlobalState.getInt(1381));
        for (int i = 0; i < TextUtils.sizeOrZero(folder.enabledIds); i++) {
            params.writeStringRaw("&id=").writeObject(idOf(folder.enabledIds.elementAt(i)));
        }
        postFolderRequest(48, 408, params);
    }
}
