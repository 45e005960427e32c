/*
 * Runs one account's session over a framed connection in which each frame is either a sign-on,
 * sign-off or SNAC frame. doStart is polled repeatedly: it moves the numbered status through
 * connecting, authorizing and signing on, and from status 8 it passes each incoming SNAC, chosen
 * by its code, to handler methods in other classes. There are two login routes. With bucpLogin
 * set, the session exchanges sign-on, key-request and login frames with the first server itself.
 * Without it, a web login fills pendingParams with the uin, the server address and a base64
 * cookie. Both routes end by presenting the cookie to a second server, while the contact-list
 * hooks send their request only after the superclass accepts the change.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ClientSession extends MemberInfo {
    /**
     * Numeric account id, parsed from the login name in onWebLoginFailed or from pendingParams[0]
     * on the web route; sent as text in the info request after sign-on.
     */
    public int uin;
    /**
     * Only nextRequestId changes it, by pre-incrementing, so the first id handed out is 1 and the
     * value wraps to negative past Integer.MAX_VALUE.
     */
    private int lastRequestId;
    /**
     * Set from TLV 6 of the login reply or from the decoded pendingParams[2], sent once in status
     * 7 and then set to null.
     */
    private byte[] authCookie;
    /**
     * Read in status 5 of the web route only once it is non-null: index 0 is the uin text, 1 the
     * server address, 2 the base64 cookie. Before the reference is dropped, index 0 is nulled, so
     * any other reference to the same array then sees it as null.
     */
    public String[] pendingParams;
    public int option;
    /**
     * Passed to StreamSession.buildFrame whenever visibility or status changes; allocateId never
     * returns this value.
     */
    public int visibilityItemId;
    public int sequenceLimit;
    /**
     * Privacy item ids keyed by screen name, held here until applyPrivacyIds copies them onto
     * contacts and clears all three tables.
     */
    private Hashtable visibleIds;
    private Hashtable invisibleIds;
    private Hashtable ignoreIds;
    /**
     * Kept in the range 1..5 with 4 as the default; it is persisted in the upper 16 bits of
     * sizeHint.
     */
    private int visibility;
    /**
     * Set by requestVisibility and copied into visibility by commitVisibility only if it lies in
     * 1..5; 0 means nothing is pending.
     */
    private int pendingVisibility;
    /**
     * Picks the login route in doStart; it is cleared in status 0 and set only by
     * onWebLoginFailed.
     */
    private boolean bucpLogin;
    public String phoneLogin;
    public String webToken;
    public String sessionSecret;
    public boolean phoneSignUp;
    /**
     * Written with writeShort and read back with readUnsignedShort, so only 0..65535 survives a
     * save and load; -1 comes back as 65535.
     */
    public int serverTimeOffset;

    /**
     * Builds a fresh account: pendingCount -1 marks it offline (getKind returns 255), and the
     * checked group with id 0 becomes the default group.
     */
    public ClientSession(int id, String login, String password) {
        super(id, login, password);
        // Offline marker that computeDelay also returns.
        this.pendingCount = -1;
        this.sizeHint = 0;
        this.visibility = 4;
        ItemGroup group = new ItemGroup(this, 0, GlobalState.getText(935));
        group.checked = true;
        this.defaultGroup = group;
        this.visibleIds = new Hashtable();
        this.invisibleIds = new Hashtable();
        this.ignoreIds = new Hashtable();
    }

    public final int getModifiers() {
        return 1;
    }

    public final int renameItem(String login, String password) {
        int i;
        if ((i = super.renameItem(login, password)) != 0) {
            return i;
        }
        return 0;
    }

    /**
     * Restores an account in the order write produced it: the parent fields, a group count and
     * that many groups, the default group, and then two optional blocks, each introduced by a
     * marker int.
     */
    public ClientSession(ByteBuffer in) {
        super(in);
        // The upper half of the stored sizeHint is the visibility. For example, 0x00030010 gives
        // visibility 3 and leaves sizeHint 0x10; a value of 0 or one above 5 falls back to 4.
        this.visibility = this.sizeHint >>> 16;
        if (this.visibility <= 0 || this.visibility > 5) {
            this.visibility = 4;
        }
        this.sizeHint &= 65535;
        // The count is read first, and the loop pre-decrements it, so a count of 0 or less adds no
        // groups.
        for (int i = in.readInt(); --i >= 0; ) {
            addGroup(new ItemGroup(this, in));
        }
        // The default group is stored after the counted groups and is never added through
        // addGroup.
        ItemGroup group = new ItemGroup(this, in);
        group.checked = true;
        this.defaultGroup = group;
        // The phone/web block is read only when the next big-endian int equals the marker that
        // write emits. Without it the four fields stay null or false, and the offset block must
        // come after it to match write.
        if (in.peekBigEndianInt() == -997087061) {
            in.readIntBE();
            this.phoneLogin = in.readString();
            this.webToken = in.readString();
            this.sessionSecret = in.readString();
            // write stores the flag as "true" or "false", so any text starting with "true"
            // restores it.
            this.phoneSignUp = in.readString().startsWith("true");
        }
        // Optional offset block, recognized by its own marker; if it is missing, serverTimeOffset
        // stays 0.
        if (in.peekBigEndianInt() == -980244052) {
            in.readIntBE();
            this.serverTimeOffset = in.readUnsignedShort();
        }
        // Privacy tables are never persisted; each load starts with them empty.
        this.visibleIds = new Hashtable();
        this.invisibleIds = new Hashtable();
        this.ignoreIds = new Hashtable();
    }

    public final MemberInfo write(ByteBuffer out, boolean flag, boolean flag2) {
        // Packs visibility into the upper 16 bits before the parent writes sizeHint. For example,
        // visibility 4 and low bits 0x20 give 0x00040020. The packed value stays in the field
        // after the call returns.
        this.sizeHint = (this.sizeHint & 65535) + (this.visibility << 16);
        MemberInfo written = super.write(out, flag, flag2);
        out.writeIntBE(-997087061);
        // Null texts are replaced before writeString is called, and the replacement remains in the
        // fields afterwards.
        if (this.phoneLogin == null) {
            this.phoneLogin = GlobalState.getEmptyText();
        }
        if (this.webToken == null) {
            this.webToken = GlobalState.getEmptyText();
        }
        if (this.sessionSecret == null) {
            this.sessionSecret = GlobalState.getEmptyText();
        }
        out.writeString(this.phoneLogin);
        out.writeString(this.webToken);
        out.writeString(this.sessionSecret);
        // Stored as text so that the reader's startsWith("true") check restores it.
        out.writeString(this.phoneSignUp ? "true" : "false");
        // The offset block is always written after the phone block, in the order the loading
        // constructor checks for them.
        out.writeIntBE(-980244052);
        out.writeShort(this.serverTimeOffset);
        return written;
    }

    /**
     * The special groups use negative ids -1 to -4, each with its own title text.
     */
    public final Action createPrimaryGroup() {
        return new ItemGroup(this, -1, GlobalState.getText(936));
    }

    public final Action createTertiaryGroup() {
        return new ItemGroup(this, -2, GlobalState.getText(938));
    }

    public final Action createSecondaryGroup() {
        return new ItemGroup(this, -3, GlobalState.getText(937));
    }

    public final Action createQuaternaryGroup() {
        return new ItemGroup(this, -4, GlobalState.getText(939));
    }

    public final int initKind(int i) {
        int i2;
        if ((i2 = super.initKind(i)) != 0) {
            return i2;
        }
        return 0;
    }

    /**
     * minorValue 0 gives icon 256; any other value gives 268 plus minorValue, so 3 gives 271.
     */
    public final int onlineIcon() {
        if (this.minorValue == 0) {
            return 256;
        }
        return 268 + this.minorValue;
    }

    /**
     * Tears the connection down: it stops the session, clears the keep-alive deadline and period,
     * resets state and empties pendingList. It returns -1, which callers store in pendingCount as
     * the offline marker.
     */
    public final int computeDelay() {
        stopSession();
        this.deadline = 0L;
        this.timeoutMillis = 0L;
        resetState();
        this.pendingList.removeAllElements();
        return -1;
    }

    // The high bits carry a code for the current status, the low bits the online (or x-status) icon.
    public final int getKind() {
        // Statuses 1..99 cover the login steps before status 100, and all of them show the fixed
        // code 265 with no icon.
        if (this.status > 0 && this.status < 100) {
            return 265;
        }
        int icon = onlineIcon();
        // pendingCount picks the high bits that are ORed with the icon. For example, pendingCount
        // 2 with minorValue 0 gives 0xfb0000 | 256 = 0xfb0100; unlisted values return the bare
        // icon.
        switch (this.pendingCount) {
            case -1:
                return 255;
            case 1:
                return 0xf90000 | icon;
            case 2:
                return 0xfb0000 | icon;
            case 4:
                return 0xfd0000 | icon;
            case 16:
                return 0xfe0000 | icon;
            case 32:
                return 0xfa0000 | icon;
            case 256:
                return 0xfc0000 | icon;
            case 8193:
                return 0x1050000 | icon;
            case 12288:
                return 0x1010000 | icon;
            case 16384:
                return 0x1020000 | icon;
            case 20480:
                return 0x1030000 | icon;
            case 24576:
                return 0x1040000 | icon;
            default:
                return icon;
        }
    }

    /**
     * obj must be an Object[] whose slot 0 holds the outgoing packet. Slot 0 is replaced by the
     * boxed int read at offset 12 of the packet, and the array is queued on pendingList, so the
     * queued entry carries that id rather than the packet. When the session is not started, null
     * is returned and the array is left untouched and unqueued.
     */
    public final ByteBuffer trackRequest(Object obj) {
        if (!isStarted()) {
            return null;
        }
        Object[] request = (Object[]) obj;
        ByteBuffer packet = (ByteBuffer) request[0];
        request[0] = CommandDispatcher.integerOf(packet.peekIntAt12());
        this.pendingList.addElement(obj);
        return packet;
    }

    /**
     * Scans groups from last to first and returns the first one found with the given id, or null
     * when no group has it.
     */
    public final ItemGroup findGroup(int groupId) {
        int index = this.entries.size();
        ItemGroup group;
        do {
            if (--index < 0) {
                return null;
            }
        } while ((group = (ItemGroup) getGroup(index)).groupId != groupId);
        return group;
    }

    public final int nextFlapSequence() {
        // Increments mode, keeps its low 24 bits and reduces them modulo 32768, so the result is
        // always 0..32767. For example, mode 32767 becomes 32768 and yields 0. doStart seeds mode
        // before each connection, so after 1292 the next value is 1293.
        return (++this.mode & 16777215) % 32768;
    }

    public final int nextRequestId() {
        return ++this.lastRequestId;
    }

    private final void handleError(Throwable th) {
        // Marks the session offline before the message is shown, then status 0 makes the next
        // doStart reset the login state.
        this.pendingCount = computeDelay();
        StreamSession.reportMessage(this, th.toString());
        this.status = 0;
    }

    /**
     * If the login name parses as an integer, the login retries over the bucpLogin route from
     * status 1. A name such as "abc" throws during the parse, and the original failure th is then
     * reported through handleError.
     */
    public final void onWebLoginFailed(Throwable th) {
        try {
            this.uin = Integer.parseInt(this.name);
            this.bucpLogin = true;
            this.status = 1;
        } catch (Throwable th2) {
            handleError(th);
        }
    }

    // Advances the connection state machine, then handles incoming packets once logged in.
    public final void doStart() {
        ByteBuffer packet;
        // Whenever status is 0 or below, each poll stops the session again and keeps it marked
        // offline.
        if (this.status <= 0) {
            stopSession();
            this.pendingCount = -1;
        }
        switch (this.status) {
            case 0:
                // Status 0 discards buffered input and any pending web-login result, and resets
                // the route so that the next attempt starts on the web route.
                this.buffer.reset();
                if (this.pendingParams != null) {
                    this.pendingParams[0] = null;
                }
                this.pendingParams = null;
                this.phase = 0;
                this.bucpLogin = false;
                break;
            case 1:
                Action.redrawPending = true;
                if (!this.bucpLogin) {
                    this.phase = 10;
                    this.status = 2;
                    break;
                } else {
                    // The bucpLogin route opens a resolver from a fixed constant and seeds mode,
                    // so the first sequence number on this connection is 1293.
                    this.phase = 20;
                    this.mode = 1292;
                    this.session = new DnsResolver(1180293);
                    this.status = 2;
                    Action.redrawPending = true;
                    break;
                }
            case 2:
                if (this.bucpLogin) {
                    // Stays in status 2 until the resolver reports state 2; the web route passes
                    // through to status 3 on the next poll.
                    if (this.session.getState() == 2) {
                        this.status = 3;
                        this.phase = 30;
                        Action.redrawPending = true;
                        break;
                    }
                } else {
                    this.status = 3;
                    break;
                }
                break;
            case 3:
                if (!this.bucpLogin) {
                    this.phase = 20;
                    this.status = 5;
                    // The web route starts the external login and waits in status 5 until
                    // pendingParams is filled.
                    DirectoryListing.startWebLogin(this);
                    TextUtils.gcAndPause();
                    Action.redrawPending = true;
                    break;
                } else {
                    // Reads whatever has arrived; parseTiff returns null until a whole frame is
                    // buffered, so this step is retried on later polls.
                    this.session.read(this.buffer);
                    if ((packet = this.buffer.parseTiff()) != null) {
                        Action.redrawPending = true;
                        this.phase = 40;
                        UiActions.countReceivedPacket(this, packet);
                        if (UiActions.isSignOnFrame(packet)) {
                            // The sign-on frame is sent before the key request; status 4 then
                            // waits for the SNAC frame that buildMd5Login uses.
                            sendRaw(UiActions.buildSignOnFrame(this));
                            sendRaw(UiActions.buildAuthKeyRequest(this, this.name));
                            this.status = 4;
                        }
                    }
                    break;
                }
            case 4:
                this.session.read(this.buffer);
                if ((packet = this.buffer.parseTiff()) != null) {
                    Action.redrawPending = true;
                    this.phase = 50;
                    UiActions.countReceivedPacket(this, packet);
                    if (UiActions.isSnacFrame(packet)) {
                        sendRaw(UiActions.buildMd5Login(this, packet));
                        this.status = 5;
                        break;
                    }
                }
                break;
            case 5:
                if (this.bucpLogin) {
                    this.session.read(this.buffer);
                    if ((packet = this.buffer.parseTiff()) != null) {
                        this.phase = 70;
                        Action.redrawPending = true;
                        UiActions.countReceivedPacket(this, packet);
                        // A sign-off frame at this step ends the attempt without looking for the
                        // login reply.
                        if (UiActions.isSignOffFrame(packet)) {
                            reportDisconnect();
                            break;
                        } else if (UiActions.isSnacFrame(packet)) {
                            if (this.phase < 75) {
                                this.phase = 75;
                                Action.redrawPending = true;
                            }
                            // Only the login reply is examined here; other SNAC frames are read
                            // and dropped while the step waits.
                            if (CommandDispatcher.snacCode(packet) == 5891) {
                                this.phase = 80;
                                Action.redrawPending = true;
                                ByteBuffer body = UiActions.stripSnacHeader(packet);
                                byte[] bosAddress = UiActions.findTlv(body, 5);
                                this.authCookie = UiActions.findTlv(body, 6);
                                int errorCode = UiActions.findErrorCode(body);
                                // The first server is no longer needed whether login succeeded or
                                // not, so the session is stopped before either branch.
                                stopSession();
                                // Success needs both TLV 5 (the next server address) and TLV 6
                                // (the cookie). Otherwise the error code picks the report; for
                                // example, 7 or 8 both call reportNoSuchUin, and an unlisted code
                                // such as 3 goes to reportCode(3).
                                if (bosAddress == null || this.authCookie == null) {
                                    switch (errorCode) {
                                        case 1:
                                            reportWrongPassword();
                                            break;
                                        case 4:
                                        case 5:
                                            onAuthFailed();
                                            break;
                                        case 7:
                                        case 8:
                                            reportNoSuchUin();
                                            break;
                                        case 21:
                                        case 22:
                                            reportSuspended();
                                            break;
                                        case 24:
                                        case 29:
                                            reportTooManyLogins();
                                            break;
                                        default:
                                            reportCode(errorCode);
                                            break;
                                    }
                                } else {
                                    // Reseeds the sequence for the second connection and resolves
                                    // the address given in TLV 5.
                                    this.mode = 28180;
                                    this.session = new DnsResolver(StringUtil.intern(new String(bosAddress)));
                                    this.status = 6;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                } else {
                    if (this.pendingParams != null) {
                        this.phase = 70;
                        Action.redrawPending = true;
                        this.mode = 28179;
                        // The web route decodes the cookie from base64 text and reads the uin and
                        // server address from the same array, so all three entries must be set
                        // before the array is published.
                        this.authCookie = CommandDispatcher.decodeBase64(this.pendingParams[2]).toByteArray();
                        this.uin = Integer.parseInt(this.pendingParams[0]);
                        this.session = new DnsResolver(this.pendingParams[1]);
                        this.status = 6;
                        this.pendingParams = null;
                    }
                    break;
                }
            case 6:
                // Resolver state 2 moves on to status 7; a state of 0 or below tears the session
                // down and marks it offline.
                if (this.session.getState() == 2) {
                    this.status = 7;
                    break;
                } else if (this.session.getState() <= 0) {
                    stopSession();
                    this.pendingCount = computeDelay();
                }
                break;
            case 7:
                this.session.read(this.buffer);
                if ((packet = this.buffer.parseTiff()) != null) {
                    Action.redrawPending = true;
                    this.phase = 85;
                    UiActions.countReceivedPacket(this, packet);
                    if (UiActions.isSignOnFrame(packet)) {
                        // The keep-alive period is 25 s when StringUtil.useShortKeepAlive() is
                        // true and 60 s otherwise, and the first deadline is counted from now.
                        this.timeoutMillis = StringUtil.useShortKeepAlive() ? 25000L : 60000L;
                        this.deadline = System.currentTimeMillis() + this.timeoutMillis;
                        onAuthenticated();
                        // The cookie must go first on this connection; it is then dropped from
                        // memory before the setup requests that follow it.
                        sendRaw(UiActions.buildCookieSignOn(this, this.authCookie));
                        this.authCookie = null;
                        sendRaw(CommandDispatcher.buildCapabilities(this));
                        sendRaw(CommandDispatcher.buildIcbmParams(this));
                        sendRaw(CommandDispatcher.buildStatusUpdate(this));
                        // The buddy-rights request is sent only when global flag 296 is set.
                        if (GlobalState.isSet(296)) {
                            sendRaw(buildBuddyRightsRequest());
                        }
                        sendRaw(Protocol.buildInfoRequest(this, StringUtil.intern(Integer.toString(this.uin))));
                        // No break falls into the block below, so packets already buffered are
                        // handled in this same call.
                        this.status = 8;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        if (this.status >= 8) {
            this.session.read(this.buffer);
            ByteBuffer packet2;
            // Drains every complete packet on each poll instead of one at a time.
            while ((packet2 = this.buffer.parseTiff()) != null) {
                UiActions.countReceivedPacket(this, packet2);
                this.phase = 90;
                if (UiActions.isSnacFrame(packet2)) {
                    // The code, the request id at offset 12 and the flags at offset 10 are read
                    // before stripSnacHeader replaces packet2 with the body.
                    int command = CommandDispatcher.snacCode(packet2);
                    int requestId = packet2.peekIntAt12();
                    int flags = packet2.peekUnsignedShort(10);
                    packet2 = UiActions.stripSnacHeader(packet2);
                    switch (command) {
                        case 259:
                            CommandDispatcher.onServerFamilies(this);
                            sendRaw(StreamSession.buildReply(this));
                            break;
                        case 271:
                            CommandDispatcher.onSelfInfo(this, packet2, requestId);
                            break;
                        case 779:
                            CommandDispatcher.onBuddyOnline(this, packet2);
                            break;
                        case 780:
                            CommandDispatcher.onBuddyOffline(this, packet2);
                            break;
                        case 1025:
                            CommandDispatcher.onMessageError(this, requestId);
                            break;
                        case 1031:
                            MainController.handleCommandPacket(this, packet2);
                            break;
                        case 1035:
                            CommandDispatcher.onClientMessageAck(this, packet2);
                            break;
                        case 1036:
                            CommandDispatcher.onServerMessageAck(this, packet2);
                            break;
                        case 1044:
                            CommandDispatcher.onTyping(this, packet2);
                            break;
                        case 4870:
                            CommandDispatcher.onRoster(this, packet2, requestId, flags);
                            break;
                        case 4872:
                            parseRecords(packet2);
                            break;
                        case 4878:
                            CommandDispatcher.onEditAck(this, packet2, requestId);
                            break;
                        case 4885:
                            CommandDispatcher.onFutureAuthGranted(this, packet2);
                            break;
                        case 4889:
                            CommandDispatcher.onAuthRequest(this, packet2);
                            break;
                        case 4891:
                            CommandDispatcher.onAuthReply(this, packet2);
                            break;
                        case 4892:
                            CommandDispatcher.onAddedYou(this, packet2);
                            break;
                        case 5377:
                            CommandDispatcher.onMetaError(this, packet2, requestId);
                            break;
                        case 5379:
                            CommandDispatcher.onMetaReply(this, packet2, requestId, flags);
                            break;
                        case 9475:
                            MainController.dispatch(this, packet2, requestId, flags);
                            break;
                        default:
                            break;
                    }
                    // Set for every SNAC frame, including codes that have no handler.
                    Action.dirty = true;
                } else if (UiActions.isSignOffFrame(packet2)) {
                    CommandDispatcher.onCloseConnection(this, packet2);
                    Action.dirty = true;
                }
                // Resets the buffer that was just handled, which is the stripped body for SNAC
                // frames, before the next one is parsed.
                packet2.reset();
            }
            // A session that reports state 0 while still marked online is treated as dropped and
            // torn down.
            if (this.pendingCount != -1 && this.session != null && this.session.getState() == 0) {
                stopSession();
                this.pendingCount = computeDelay();
            }
            // When the deadline has passed on an enabled session, a bare frame built by
            // buildFlapHeader with argument 5 is sent; this block does not move the deadline.
            if (this.timeoutMillis > 0L && isEnabled() && CommandDispatcher.hasPassed(this.deadline)) {
                send(UiActions.buildFlapHeader(this, 5));
            }
        }
    }

    /**
     * Each report method shows its own status text id and then calls onFailure; they differ only
     * in the id.
     */
    private void reportWrongPassword() {
        StreamSession.reportStatus(this, 359);
        onFailure();
    }

    private void reportNoSuchUin() {
        StreamSession.reportStatus(this, 360);
        onFailure();
    }

    private void reportSuspended() {
        StreamSession.reportStatus(this, 361);
        onFailure();
    }

    private void reportTooManyLogins() {
        StreamSession.reportStatus(this, 362);
        onFailure();
    }

    private final void reportCode(int code) {
        // Used for error codes that have no dedicated text, so the raw number is shown.
        StreamSession.reportError(this, code);
        onFailure();
    }

    private final void reportDisconnect() {
        StreamSession.reportStatus(this, 363);
        onFailure();
    }

    // SNAC 04,0B / 04,0C: the sent message with this cookie was answered (mask 64) or acknowledged (mask 128)
    public final void applyMask(String sn, long cookie, int mask) {
        EntryBase contact = find(sn);
        // Acknowledgements for names that are not in the list are ignored.
        if (contact != null) {
            contact.applyMask(cookie, mask);
        }
    }

    // FLAP channel 4 on the BOS connection: TLV 9 reason (1 = the account logged in elsewhere, -1 = none given)
    public final void onDisconnect(int reason) {
        // Trace: reason 1 is shown with reportWrongPassword's text, -1 as a disconnect, and 24 as
        // reportCode(24).
        if (reason == 1) {
            reportWrongPassword();
        } else if (reason < 0) {
            reportDisconnect();
        } else {
            reportCode(reason);
        }
    }

    // SNAC 04,14: typing notification (state 0 = finished)
    public final void setTyping(String sn, boolean typing) {
        EntryBase contact = find(sn);
        // Typing notices from unknown names are ignored.
        if (contact != null) {
            if (typing) {
                contact.markTyping();
            } else {
                contact.clearTyping();
            }
        }
    }

    // SNAC 13,1A: grant (1) or refuse (0) the authorization a contact asked for
    public final int grantAuthorization(String sn, int flag) {
        // The body holds the screen name written with writeString8, then the flag byte, then a
        // zero 16-bit field.
        return send(CommandDispatcher.buildPacketWithBody(this, 4890, new ByteBuffer().writeString8(sn).writeByte(flag).writeShort(0)));
    }

    public final void receiveOfflineMessage(int from, long time, String text) {
        // The numeric sender is turned into text so that it matches the screen-name keys used by
        // find.
        receiveMessage(Integer.toString(from), time, text);
    }

    public final void updatePresence(String sn, ByteBuffer packet, boolean arrived) {
        MailContact contact = (MailContact) find(sn);
        // Presence is applied only to contacts that are in the list; unknown and not-in-list
        // entries are skipped.
        if (contact != null && !contact.isNotInList()) {
            contact.readFrom(packet, arrived);
        }
    }

    /**
     * A nonzero result from the parent is a veto that is returned as is and sends nothing.
     * Otherwise the counter is raised and the result of send is returned.
     */
    public final int validateChange(EntryBase item, String text, long time) {
        int i;
        if (0 != (i = super.validateChange(item, text, time))) {
            return i;
        }
        this.revisionCount++;
        return send(UiActions.buildMessagePacket(this, (MailContact) item, text, time));
    }

    public final int checkCommand(EntryBase item, Object[] args) {
        int i;
        if (0 != (i = super.checkCommand(item, args))) {
            return i;
        }
        // args[0] is the new name passed to the rename request.
        return send(UiActions.buildRenameContact(this, (MailContact) item, (String) args[0]));
    }

    public final int setMode(int code) {
        // Code 256 asks for visibility 3; any other code given while visibility is 3 asks for 4,
        // and other visibilities are left alone.
        if (code == 256) {
            requestVisibility(3);
        } else if (this.visibility == 3) {
            requestVisibility(4);
        }
        // The whole field is overwritten, so the visibility bits that write packed into it are
        // cleared here.
        this.sizeHint = code;
        if (isEnabled()) {
            send(StreamSession.buildFrame(this, this.visibilityItemId));
            send(CommandDispatcher.buildStatusUpdateShort(this));
            // Online, this returns the result of the last send; when started but not yet enabled
            // it returns 393; otherwise it returns initKind(0).
            return send(CommandDispatcher.buildCapabilities(this));
        } else if (isStarted()) {
            return 393;
        } else {
            return initKind(0);
        }
    }

    /**
     * Returns 305 while offline. Otherwise it stores a ContactData for this contact in global slot
     * 1196 and then sends an info request for its address.
     */
    public final int validateRemove(EntryBase item) {
        if (!isEnabled()) {
            return 305;
        }
        MailContact contact = (MailContact) item;
        GlobalState.setSlot(1196, ContactData.fromMemberAlt(this).setContactId(contact.email));
        return send(Protocol.buildInfoRequest(this, contact.email));
    }

    public final int checkMove(EntryBase item, Action from, Action to) {
        int i;
        if (0 != (i = super.checkMove(item, from, to))) {
            return i;
        }
        // An edit-start request goes ahead of the move itself.
        send(CommandDispatcher.buildEditStart(this));
        return send(MainController.buildMoveRequest(this, (MailContact) item, from, to));
    }

    public final int checkGroupName(Action group, String title) {
        int i;
        if ((i = super.checkGroupName(group, title)) != 0) {
            return i;
        }
        return send(UiActions.buildRenameGroup(this, (ItemGroup) group, title));
    }

    public final int checkName(String title) {
        int i;
        if ((i = super.checkName(title)) != 0) {
            return i;
        }
        // Adding a group is also preceded by an edit-start request.
        send(CommandDispatcher.buildEditStart(this));
        return send(UiActions.buildAddGroup(this, title));
    }

    public final int checkGroupRemoval(Action group) {
        int i;
        if (0 != (i = super.checkGroupRemoval(group))) {
            return i;
        }
        send(CommandDispatcher.buildEditStart(this));
        return send(UiActions.buildDeleteGroup(this, (ItemGroup) group));
    }

    /**
     * A not-in-list contact is only removed locally and returns 0. For the others, each privacy
     * entry the contact holds is removed first: ignored through buildPendingRequest, visible
     * through buildNoteRequest, invisible through buildRecordingRequest. The delete request
     * follows.
     */
    public final int checkItemRemoval(EntryBase item) {
        int i;
        MailContact contact = (MailContact) item;
        if (0 != (i = super.checkItemRemoval(contact))) {
            return i;
        }
        if (contact.isNotInList()) {
            removeItem(contact);
            return 0;
        }
        if (contact.isIgnored()) {
            send(MainController.buildPendingRequest(this, contact));
        }
        if (contact.isInVisibleList()) {
            send(MainController.buildNoteRequest(this, contact));
        }
        if (contact.isInInvisibleList()) {
            send(MainController.buildRecordingRequest(this, contact));
        }
        return send(UiActions.buildDeleteContact(this, contact));
    }

    public final int checkInsert(String sn, String nick, String str3, Action group, boolean flag) {
        int i;
        MailContact contact;
        if (0 != (i = super.checkInsert(sn, nick, str3, group, flag))) {
            return i;
        }
        // A remove request and a nick lookup are sent whichever branch follows.
        send(StreamSession.buildRemoveRequest(this, sn));
        send(Protocol.buildNickLookup(this, sn));
        // A new or not-in-list name gets a full insert; a name already in the list is only renamed
        // to str3.
        if (null == (contact = (MailContact) find(sn)) || contact.isNotInList()) {
            send(CommandDispatcher.buildEditStart(this));
            return send(StreamSession.buildInsertRequest(this, sn, nick, str3, (ItemGroup) group, false));
        }
        return send(UiActions.buildRenameContact(this, contact, str3));
    }

    public final ByteBuffer buildMasterGroup() {
        int length = this.entries.size();
        // Layout: a zero int, a zero short, a short 1, the block length 2n+4, tag 200, the data
        // length 2n, and then n group ids. For example, 3 groups give 10 and 6 as the two length
        // fields.
        ByteBuffer packet = new ByteBuffer().writeIntLE(0).writeShort(0).writeShort(1).writeShort((length << 1) + 4).writeShort(200).writeShort(length << 1);
        for (int i = 0; i < length; i++) {
            packet.writeShort(((ItemGroup) getGroup(i)).groupId);
        }
        return packet;
    }

    public final int wireStatus() {
        // Status codes 2, 4 and 16 are translated; any other value is sent as its low 16 bits, so
        // 32 is sent as 32.
        switch (this.sizeHint) {
            case 2:
                return 19;
            case 4:
                return 5;
            case 16:
                return 17;
            default:
                return this.sizeHint & 65535;
        }
    }

    // Picks a random id that is neither the page id nor used by any group or contact.
    public final int allocateId() {
        boolean taken;
        int id;
        do {
            taken = false;
            // The mask leaves bit 12 clear, so adding 4096 never carries, and every candidate lies
            // in 4096..32767; random 0 gives 4096, and 0xFFFF gives 32767.
            id = 4096 + (TextUtils.nextRandom() & 28671);
            if (id != this.visibilityItemId) {
                Vector groups = this.entries;
                int i2 = groups.size();
                // Checks group ids and the ids of every contact in every group, and draws again on
                // any match.
                while (--i2 >= 0) {
                    ItemGroup group = (ItemGroup) groups.elementAt(i2);
                    if (group.groupId == id) {
                        taken = true;
                    }
                    Vector items = group.items;
                    int i3 = items.size();
                    while (--i3 >= 0) {
                        if (((MailContact) items.elementAt(i3)).matchesId(id)) {
                            taken = true;
                        }
                    }
                }
            } else {
                taken = true;
            }
        } while (taken);
        return id;
    }

    public final int onItemCreate(EntryBase item) {
        // Not-in-list contacts return 316 and send nothing.
        if (item.isNotInList()) {
            return 316;
        }
        return send(MainController.buildPendingRequest(this, (MailContact) item));
    }

    public final int onItemUpdate(EntryBase item) {
        MailContact contact = (MailContact) item;
        // The invisible entry is removed only when the contact is not also visible; the
        // visible-list request is sent in every case.
        if (contact.isInInvisibleList() && !contact.isInVisibleList()) {
            send(MainController.buildRecordingRequest(this, contact));
        }
        return send(MainController.buildNoteRequest(this, contact));
    }

    public final int onItemDelete(EntryBase item) {
        MailContact contact = (MailContact) item;
        // Mirrors onItemUpdate: the visible entry is removed only when the contact is not also
        // invisible, and the invisible-list request is always sent.
        if (!contact.isInInvisibleList() && contact.isInVisibleList()) {
            send(MainController.buildNoteRequest(this, contact));
        }
        return send(MainController.buildRecordingRequest(this, contact));
    }

    public final int checkNotStarted() {
        // A pending web-login result is dropped before the parent check, so it is dropped even if
        // the parent then refuses.
        if (this.pendingParams != null) {
            this.pendingParams[0] = null;
        }
        this.pendingParams = null;
        int i = 0;
        if (0 != (i = super.checkNotStarted())) {
            return i;
        }
        // The sign-off request is sent before the session is stopped and marked offline.
        send(CommandDispatcher.buildSignOff(this));
        stopSession();
        this.pendingCount = computeDelay();
        return 0;
    }

    public final int resolveKey(Object fields) {
        // fields must be a String[] of search fields for buildSearch.
        return send(Protocol.buildSearch(this, (String[]) fields));
    }

    public final EntryBase createItem(String sn) {
        // The new contact has item and group ids of -1, so it is not yet on the server; it goes
        // into the default group, and a nick lookup is sent for it.
        MailContact contact = new MailContact(this, -1, -1, sn, sn, true);
        this.defaultGroup.appendItem(contact);
        send(Protocol.buildNickLookup(this, sn));
        return contact;
    }

    public final void applyNick(ContactData data) {
        // Contacts are found by contact id in lookup; an unknown id changes nothing.
        EntryBase contact = (MailContact) this.lookup.get(data.getContactId());
        if (null != contact) {
            contact.setName(data.getShortName());
        }
    }

    public final void setVisibleId(String sn, int itemId) {
        // A later id for the same screen name replaces the earlier one.
        this.visibleIds.put(sn, CommandDispatcher.integerOf(itemId));
    }

    public final void setInvisibleId(String sn, int itemId) {
        this.invisibleIds.put(sn, CommandDispatcher.integerOf(itemId));
    }

    public final void setIgnoreId(String sn, int itemId) {
        this.ignoreIds.put(sn, CommandDispatcher.integerOf(itemId));
    }

    /**
     * For each contact in lookup, the id buffered under its address is copied into the matching
     * field, and MainController.onStop is called once per copied id. Ids for names that have no
     * contact are discarded when the tables are cleared.
     */
    public final void applyPrivacyIds() {
        Enumeration elements = this.lookup.elements();
        while (elements.hasMoreElements()) {
            MailContact contact = (MailContact) elements.nextElement();
            Object visibleId = this.visibleIds.get(contact.email);
            if (null != visibleId) {
                MainController.onStop();
                contact.visibleItemId = ((Integer) visibleId).intValue();
            }
            Object invisibleId = this.invisibleIds.get(contact.email);
            if (null != invisibleId) {
                MainController.onStop();
                contact.invisibleItemId = ((Integer) invisibleId).intValue();
            }
            Object ignoreId = this.ignoreIds.get(contact.email);
            if (null != ignoreId) {
                MainController.onStop();
                contact.ignoreItemId = ((Integer) ignoreId).intValue();
            }
        }
        this.visibleIds.clear();
        this.invisibleIds.clear();
        this.ignoreIds.clear();
    }

    public final void setLevel(int level) {
        // Level 0 maps to mode 0, 1 to 32, 2 to 1, 3 to 2 and 4 to 256; any other level, such as 5
        // or -1, signs off through checkNotStarted.
        if (level == 0) {
            setMode(0);
        } else if (level == 1) {
            setMode(32);
        } else if (level == 2) {
            setMode(1);
        } else if (level == 3) {
            setMode(2);
        } else if (level != 4) {
            checkNotStarted();
        } else {
            setMode(256);
        }
    }

    public final int commitVisibility() {
        int requested = this.pendingVisibility;
        // A pending value outside 1..5, including 0, leaves visibility unchanged and stays
        // pending.
        if (requested > 0 && requested <= 5) {
            this.visibility = requested;
            this.pendingVisibility = 0;
        }
        return this.visibility;
    }

    public final int getMaxDepth() {
        // Visibility 1..5 gives 370..374.
        return 369 + this.visibility;
    }

    public final int requestVisibility(int mode) {
        // The request stays pending until commitVisibility. The method returns 4 when the frame
        // was sent, and 0 offline, when nothing is sent.
        this.pendingVisibility = mode;
        if (isEnabled()) {
            send(StreamSession.buildFrame(this, this.visibilityItemId));
            return 4;
        }
        return 0;
    }

    public final void resetCounts() {
        super.resetCounts();
        // Also clears the message counter that validateChange raises.
        this.revisionCount = 0;
    }

    public final int getProtocolName() {
        return 197243;
    }

    private final ByteBuffer buildBuddyRightsRequest() {
        // Body taken from a fixed resource, sent only when global flag 296 is set.
        return CommandDispatcher.buildPacketWithBody(this, 770, new ByteBuffer().writeResource(328343));
    }

    // Each record is followed by tagged fields; only tag 305 (the display name) is read, the rest skipped.
    private final void parseRecords(ByteBuffer packet) {
        try {
            // Reads records until the buffer is empty. A truncated record throws, and the
            // exception is swallowed, so the rest is dropped while contacts added before it stay.
            while (packet.size > 0) {
                String name = null;
                String email = packet.readSizedString();
                int groupId = packet.readUnsignedShort();
                int itemId = packet.readUnsignedShort();
                int state = packet.readUnsignedShort();
                int fieldLength;
                // Each field uses a 2-byte tag, a 2-byte length and the data, which is 4 + length
                // bytes; the length is only peeked so that readSizedString can read it with the
                // name.
                for (int remaining = packet.readUnsignedShort(); remaining > 0; remaining -= fieldLength + 4) {
                    int fieldType = packet.readUnsignedShort();
                    fieldLength = packet.peekUnsignedShort(0);
                    if (fieldType == 305) {
                        name = packet.readSizedString();
                    } else {
                        packet.skip(fieldLength + 2);
                    }
                }
                ItemGroup group;
                // Only records with state 0, an address ending in text 1180316 and a known group
                // are kept; an existing contact with that address is replaced by the new one.
                if (state == 0 && email.endsWith(GlobalState.getText(1180316)) && (group = findGroup(groupId)) != null) {
                    removeItem(find(email));
                    group.appendItem(new MailContact(this, itemId, groupId, email, name, false));
                }
            }
        } catch (Throwable th) {
        }
    }

    public final Vector getGroups() {
        // Returns a borrowed vector with only the expandable groups, in their original order;
        // sizeOrZero makes a null parent result yield an empty vector.
        Vector groups = super.getGroups();
        Vector expandable = StreamSession.borrowVector();
        for (int i = 0; i < TextUtils.sizeOrZero(groups); i++) {
            ItemGroup group = (ItemGroup) groups.elementAt(i);
            if (group.isExpandable()) {
                expandable.addElement(group);
            }
        }
        return expandable;
    }
}
