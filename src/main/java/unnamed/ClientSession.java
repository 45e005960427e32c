package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ClientSession extends MemberInfo {
    public int pageIndex;
    private int idCounter;
    private byte[] payload;
    public String[] pendingParams;
    public int option;
    public int pageId;
    public int sequenceLimit;
    private Hashtable levelOverrides;
    private Hashtable priorityOverrides;
    private Hashtable flagOverrides;
    private int version;
    private int pendingVersion;
    private boolean parsed;
    public String header;
    public String footer;
    public String caption;
    public boolean enabled;
    public int count;

    public ClientSession(int id, String name, String text) {
        super(id, name, text);
        this.pendingCount = -1;
        this.sizeHint = 0;
        this.version = 4;
        ItemGroup group = new ItemGroup(this, 0, GlobalState.getText(935));
        group.checked = true;
        this.defaultGroup = group;
        this.levelOverrides = new Hashtable();
        this.priorityOverrides = new Hashtable();
        this.flagOverrides = new Hashtable();
    }

    public final int getModifiers() {
        return 1;
    }

    public final int renameItem(String str, String str2) {
        int i;
        if ((i = super.renameItem(str, str2)) != 0) {
            return i;
        }
        return 0;
    }

    public ClientSession(ByteBuffer in) {
        super(in);
        this.version = this.sizeHint >>> 16;
        int v = this.version;
        if (v <= 0 || v > 5) {
            this.version = 4;
        }
        this.sizeHint &= 65535;
        for (int i = in.readInt(); --i >= 0; ) {
            addGroup(new ItemGroup(this, in));
        }
        ItemGroup group = new ItemGroup(this, in);
        group.checked = true;
        this.defaultGroup = group;
        if (in.peekBigEndianInt() == -997087061) {
            in.readIntBE();
            this.header = in.readString();
            this.footer = in.readString();
            this.caption = in.readString();
            this.enabled = in.readString().startsWith("true");
        }
        if (in.peekBigEndianInt() == -980244052) {
            in.readIntBE();
            this.count = in.readUnsignedShort();
        }
        this.levelOverrides = new Hashtable();
        this.priorityOverrides = new Hashtable();
        this.flagOverrides = new Hashtable();
    }

    public final MemberInfo write(ByteBuffer out, boolean flag, boolean flag2) {
        this.sizeHint = (this.sizeHint & 65535) + (this.version << 16);
        MemberInfo written = super.write(out, flag, flag2);
        out.writeIntBE(-997087061);
        if (this.header == null) {
            this.header = GlobalState.getEmptyText();
        }
        if (this.footer == null) {
            this.footer = GlobalState.getEmptyText();
        }
        if (this.caption == null) {
            this.caption = GlobalState.getEmptyText();
        }
        out.writeString(this.header);
        out.writeString(this.footer);
        out.writeString(this.caption);
        out.writeString(this.enabled ? "true" : "false");
        out.writeIntBE(-980244052);
        out.writeShort(this.count);
        return written;
    }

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

    public final int validate() {
        if (this.minorValue == 0) {
            return 256;
        }
        return 268 + this.minorValue;
    }

    public final int computeDelay() {
        stopSession();
        this.deadline = 0L;
        this.timeoutMillis = 0L;
        resetState();
        this.pendingList.removeAllElements();
        return -1;
    }

    // The high bits carry a code for the current pending state, the low bits the validation value.
    public final int getKind() {
        if (this.status > 0 && this.status < 100) {
            return 265;
        }
        int validate = validate();
        switch (this.pendingCount) {
            case -1:
                return 255;
            case 1:
                return 0xf90000 | validate;
            case 2:
                return 0xfb0000 | validate;
            case 4:
                return 0xfd0000 | validate;
            case 16:
                return 0xfe0000 | validate;
            case 32:
                return 0xfa0000 | validate;
            case 256:
                return 0xfc0000 | validate;
            case 8193:
                return 0x1050000 | validate;
            case 12288:
                return 0x1010000 | validate;
            case 16384:
                return 0x1020000 | validate;
            case 20480:
                return 0x1030000 | validate;
            case 24576:
                return 0x1040000 | validate;
            default:
                return validate;
        }
    }

    public final ByteBuffer sendRequest(Object obj) {
        if (!isStarted()) {
            return null;
        }
        Object[] objArr = (Object[]) obj;
        ByteBuffer packet = (ByteBuffer) objArr[0];
        objArr[0] = CommandDispatcher.integerOf(packet.peekIntAt12());
        this.pendingList.addElement(obj);
        return packet;
    }

    public final ItemGroup findItem(int i) {
        int i2 = this.entries.size();
        ItemGroup group;
        do {
            if (--i2 < 0) {
                return null;
            }
        } while ((group = (ItemGroup) getGroup(i2)).groupId != i);
        return group;
    }

    public final int nextId() {
        return (++this.mode & 16777215) % 32768;
    }

    public final int nextCounter() {
        return ++this.idCounter;
    }

    private final void handleError(Throwable th) {
        this.pendingCount = computeDelay();
        StreamSession.reportMessage((MemberInfo) this, th.toString());
        this.status = 0;
    }

    public final void parseResult(Throwable th) {
        try {
            this.pageIndex = Integer.parseInt(this.name);
            this.parsed = true;
            this.status = 1;
        } catch (Throwable th2) {
            handleError(th);
        }
    }

    // Advances the connection state machine, then handles incoming packets once logged in.
    public final void doStart() {
        ByteBuffer packet;
        if (this.status <= 0) {
            stopSession();
            this.pendingCount = -1;
        }
        switch (this.status) {
            case 0:
                this.buffer.reset();
                if (this.pendingParams != null) {
                    this.pendingParams[0] = null;
                }
                this.pendingParams = null;
                this.phase = 0;
                this.parsed = false;
                break;
            case 1:
                Action.redrawPending = true;
                if (!this.parsed) {
                    this.phase = 10;
                    this.status = 2;
                    break;
                } else {
                    this.phase = 20;
                    this.mode = 1292;
                    this.session = new DnsResolver(1180293);
                    this.status = 2;
                    Action.redrawPending = true;
                    break;
                }
            case 2:
                if (this.parsed) {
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
                if (!this.parsed) {
                    DirectoryListing.notifyStatus(this);
                    TextUtils.gcAndPause();
                    this.phase = 20;
                    this.status = 5;
                    Action.redrawPending = true;
                    break;
                } else {
                    this.session.readOutput(this.buffer);
                    if ((packet = this.buffer.parseTiff()) != null) {
                        Action.redrawPending = true;
                        this.phase = 40;
                        UiActions.setModeAFromPacket(this, packet);
                        if (UiActions.isTypeOne(packet)) {
                            sendRaw(UiActions.buildStatePacket(this));
                            sendRaw(UiActions.buildUserPacket(this, this.name));
                            this.status = 4;
                        }
                    }
                    break;
                }
            case 4:
                this.session.readOutput(this.buffer);
                if ((packet = this.buffer.parseTiff()) != null) {
                    Action.redrawPending = true;
                    this.phase = 50;
                    UiActions.setModeAFromPacket(this, packet);
                    if (UiActions.isTypeTwo(packet)) {
                        sendRaw(UiActions.buildTextPacket(this, packet));
                        this.status = 5;
                        break;
                    }
                }
                break;
            case 5:
                if (this.parsed) {
                    this.session.readOutput(this.buffer);
                    if ((packet = this.buffer.parseTiff()) != null) {
                        this.phase = 70;
                        Action.redrawPending = true;
                        UiActions.setModeAFromPacket(this, packet);
                        if (UiActions.isTypeFour(packet)) {
                            reportDisconnect();
                            break;
                        } else if (UiActions.isTypeTwo(packet)) {
                            int i = this.phase;
                            if (i < 75) {
                                this.phase = 75;
                                Action.redrawPending = true;
                            }
                            if (CommandDispatcher.readByteAt(packet) == 5891) {
                                this.phase = 80;
                                Action.redrawPending = true;
                                ByteBuffer unwrapPacket = UiActions.parseHeader(packet);
                                byte[] readBytesField = UiActions.findBlock(unwrapPacket, 5);
                                this.payload = UiActions.findBlock(unwrapPacket, 6);
                                int readReturnCode = UiActions.findSizeBlock(unwrapPacket);
                                stopSession();
                                if (readBytesField == null || this.payload == null) {
                                    switch (readReturnCode) {
                                        case 1:
                                            reportBusy();
                                            break;
                                        case 4:
                                        case 5:
                                            onAuthFailed();
                                            break;
                                        case 7:
                                        case 8:
                                            reportBlocked();
                                            break;
                                        case 21:
                                        case 22:
                                            reportLocked();
                                            break;
                                        case 24:
                                        case 29:
                                            reportClosed();
                                            break;
                                        default:
                                            reportCode(readReturnCode);
                                            break;
                                    }
                                } else {
                                    this.mode = 28180;
                                    this.session = new DnsResolver(StringUtil.intern(new String(readBytesField)));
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
                        this.payload = CommandDispatcher.decodeBase64(this.pendingParams[2]).toByteArray();
                        this.pageIndex = Integer.parseInt(this.pendingParams[0]);
                        this.session = new DnsResolver(this.pendingParams[1]);
                        this.status = 6;
                        this.pendingParams = null;
                    }
                    break;
                }
            case 6:
                if (this.session.getState() == 2) {
                    this.status = 7;
                    break;
                } else if (this.session.getState() <= 0) {
                    stopSession();
                    this.pendingCount = computeDelay();
                }
                break;
            case 7:
                this.session.readOutput(this.buffer);
                if ((packet = this.buffer.parseTiff()) != null) {
                    Action.redrawPending = true;
                    this.phase = 85;
                    UiActions.setModeAFromPacket(this, packet);
                    if (UiActions.isTypeOne(packet)) {
                        this.timeoutMillis = StringUtil.useShortKeepAlive() ? 25000L : 60000L;
                        this.deadline = System.currentTimeMillis() + this.timeoutMillis;
                        onAuthenticated();
                        sendRaw(UiActions.buildBytesPacket(this, this.payload));
                        this.payload = null;
                        sendRaw(CommandDispatcher.buildPrefs(this));
                        sendRaw(CommandDispatcher.buildStatus(this));
                        sendRaw(CommandDispatcher.buildContacts(this));
                        if (GlobalState.isSet(296)) {
                            sendRaw(buildHeartbeat());
                        }
                        sendRaw(Protocol.buildQuery(this, StringUtil.intern(Integer.toString(this.pageIndex))));
                        this.status = 8;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        if (this.status >= 8) {
            this.session.readOutput(this.buffer);
            ByteBuffer packet2;
            while ((packet2 = this.buffer.parseTiff()) != null) {
                UiActions.setModeAFromPacket(this, packet2);
                this.phase = 90;
                if (UiActions.isTypeTwo(packet2)) {
                    int readLong = CommandDispatcher.readByteAt(packet2);
                    int i2 = packet2.peekIntAt12();
                    int peekUnsignedShort = packet2.peekUnsignedShort(10);
                    packet2 = UiActions.parseHeader(packet2);
                    switch (readLong) {
                        case 259:
                            CommandDispatcher.handleKeyAction(this);
                            sendRaw(StreamSession.buildReply(this));
                            break;
                        case 271:
                            CommandDispatcher.updateRecord(this, packet2, i2);
                            break;
                        case 779:
                            CommandDispatcher.readPlainLong(this, packet2);
                            break;
                        case 780:
                            CommandDispatcher.readPlain(this, packet2);
                            break;
                        case 1025:
                            CommandDispatcher.dispatchSimple(this, i2);
                            break;
                        case 1031:
                            MainController.handleCommandPacket(this, packet2);
                            break;
                        case 1035:
                            CommandDispatcher.handleIncomingAdd(this, packet2);
                            break;
                        case 1036:
                            CommandDispatcher.handleIncomingUpdate(this, packet2);
                            break;
                        case 1044:
                            CommandDispatcher.readText(this, packet2);
                            break;
                        case 4870:
                            CommandDispatcher.dispatchPacketWaiting(this, packet2, i2, peekUnsignedShort);
                            break;
                        case 4872:
                            parseRecords(packet2);
                            break;
                        case 4878:
                            CommandDispatcher.handleCodeAlt(this, packet2, i2);
                            break;
                        case 4885:
                            CommandDispatcher.handleIncomingRemove(this, packet2);
                            break;
                        case 4889:
                            CommandDispatcher.handleRequestWithCode(this, packet2);
                            break;
                        case 4891:
                            CommandDispatcher.handleIncomingCode(this, packet2);
                            break;
                        case 4892:
                            CommandDispatcher.readDefault(this, packet2);
                            break;
                        case 5377:
                            CommandDispatcher.buildCodeMessage(this, packet2, i2);
                            break;
                        case 5379:
                            CommandDispatcher.dispatchPacketAlt(this, packet2, i2, peekUnsignedShort);
                            break;
                        case 9475:
                            MainController.dispatch(this, packet2, i2, peekUnsignedShort);
                            break;
                        default:
                            break;
                    }
                    Action.dirty = true;
                } else if (UiActions.isTypeFour(packet2)) {
                    CommandDispatcher.dispatchPacket(this, packet2);
                    Action.dirty = true;
                }
                packet2.reset();
            }
            if (this.pendingCount != -1 && this.session != null && this.session.getState() == 0) {
                stopSession();
                this.pendingCount = computeDelay();
            }
            if (this.timeoutMillis > 0L && isEnabled() && CommandDispatcher.hasPassed(this.deadline)) {
                send(UiActions.buildHeaderPacket(this, 5));
            }
        }
    }

    private void reportBusy() {
        StreamSession.reportStatus((MemberInfo) this, 359);
        onFailure();
    }

    private void reportBlocked() {
        StreamSession.reportStatus((MemberInfo) this, 360);
        onFailure();
    }

    private void reportLocked() {
        StreamSession.reportStatus((MemberInfo) this, 361);
        onFailure();
    }

    private void reportClosed() {
        StreamSession.reportStatus((MemberInfo) this, 362);
        onFailure();
    }

    private final void reportCode(int i) {
        StreamSession.reportError((MemberInfo) this, i);
        onFailure();
    }

    private final void reportDisconnect() {
        StreamSession.reportStatus((MemberInfo) this, 363);
        onFailure();
    }

    // SNAC 04,0B / 04,0C: the sent message with this cookie was answered (mask 64) or acknowledged (mask 128)
    public final void applyMask(String sn, long cookie, int mask) {
        EntryBase contact = find((Object) sn);
        if (contact != null) {
            contact.applyMask(cookie, mask);
        }
    }

    // FLAP channel 4 on the BOS connection: TLV 9 reason (1 = the account logged in elsewhere, -1 = none given)
    public final void onDisconnect(int reason) {
        if (reason == 1) {
            reportBusy();
        } else if (reason < 0) {
            reportDisconnect();
        } else {
            reportCode(reason);
        }
    }

    // SNAC 04,14: typing notification (state 0 = finished)
    public final void setTyping(String sn, boolean typing) {
        EntryBase contact = find((Object) sn);
        if (contact != null) {
            if (typing) {
                contact.setFavorite();
            } else {
                contact.clearFavorite();
            }
        }
    }

    // SNAC 13,1A: grant (1) or refuse (0) the authorization a contact asked for
    public final int grantAuthorization(String sn, int flag) {
        return send(CommandDispatcher.buildPacketWithBody(this, 4890, new ByteBuffer().writeString8(sn).writeByte(flag).writeShort(0)));
    }

    public final void setEntry(int i, long l, String str) {
        receiveMessage(Integer.toString(i), l, str);
    }

    public final void deliver(String str, ByteBuffer packet, boolean flag) {
        MailContact contact = (MailContact) find((Object) str);
        if (contact != null && !contact.isReadOnly()) {
            contact.readFrom(packet, flag);
        }
    }

    public final int validateChange(EntryBase item, String str, long l) {
        int i;
        if (0 != (i = super.validateChange(item, str, l))) {
            return i;
        }
        this.revisionCount++;
        return send(UiActions.buildMailPacket(this, (MailContact) item, str, l));
    }

    public final int checkCommand(EntryBase item, Object[] objArr) {
        int i;
        if (0 != (i = super.checkCommand(item, objArr))) {
            return i;
        }
        return send(UiActions.buildNamedPacket(this, (MailContact) item, (String) objArr[0]));
    }

    public final int setMode(int i) {
        if (i == 256) {
            requestVersion(3);
        } else if (this.version == 3) {
            requestVersion(4);
        }
        this.sizeHint = i;
        if (isEnabled()) {
            send(StreamSession.buildFrame(this, this.pageId));
            send(CommandDispatcher.buildContactsShort(this));
            return send(CommandDispatcher.buildPrefs(this));
        } else if (isStarted()) {
            return 393;
        } else {
            return initKind(0);
        }
    }

    public final int validateRemove(EntryBase item) {
        if (!isEnabled()) {
            return 305;
        }
        MailContact contact = (MailContact) item;
        GlobalState.setSlot(1196, ContactData.fromMemberAlt(this).setStatus(contact.email));
        return send(Protocol.buildQuery(this, contact.email));
    }

    public final int checkMove(EntryBase item, Action from, Action to) {
        int i;
        if (0 != (i = super.checkMove(item, from, to))) {
            return i;
        }
        send(CommandDispatcher.buildEmpty(this));
        return send(MainController.buildMoveRequest(this, (MailContact) item, from, to));
    }

    public final int checkGroupName(Action group, String str) {
        int i;
        if ((i = super.checkGroupName(group, str)) != 0) {
            return i;
        }
        return send(UiActions.buildGroupPacket(this, (ItemGroup) group, str));
    }

    public final int checkName(String str) {
        int i;
        if ((i = super.checkName(str)) != 0) {
            return i;
        }
        send(CommandDispatcher.buildEmpty(this));
        return send(UiActions.buildNamePacket(this, str));
    }

    public final int checkGroupRemoval(Action group) {
        int i;
        if (0 != (i = super.checkGroupRemoval(group))) {
            return i;
        }
        send(CommandDispatcher.buildEmpty(this));
        return send(UiActions.buildItemPacket(this, (ItemGroup) group));
    }

    public final int checkItemRemoval(EntryBase item) {
        int i;
        MailContact contact = (MailContact) item;
        if (0 != (i = super.checkItemRemoval(contact))) {
            return i;
        }
        if (contact.isReadOnly()) {
            removeItem(contact);
            return 0;
        }
        if (contact.isEditable()) {
            send(MainController.buildPendingRequest(this, contact));
        }
        if (contact.isRecord()) {
            send(MainController.buildNoteRequest(this, contact));
        }
        if (contact.isGroupItem()) {
            send(MainController.buildRecordingRequest(this, contact));
        }
        return send(UiActions.buildRemovePacket(this, contact));
    }

    public final int checkInsert(String str, String str2, String str3, Action group, boolean flag) {
        int i;
        MailContact contact;
        if (0 != (i = super.checkInsert(str, str2, str3, group, flag))) {
            return i;
        }
        send(StreamSession.buildRemoveRequest(this, str));
        send(Protocol.buildLookup(this, str));
        if (null == (contact = (MailContact) find((Object) str)) || contact.isReadOnly()) {
            send(CommandDispatcher.buildEmpty(this));
            return send(StreamSession.buildInsertRequest(this, str, str2, str3, (ItemGroup) group, false));
        }
        return send(UiActions.buildNamedPacket(this, contact, str3));
    }

    public final ByteBuffer buildSnapshot() {
        int length = this.entries.size();
        ByteBuffer packet = new ByteBuffer().writeIntLE(0).writeShort(0).writeShort(1).writeShort((length << 1) + 4).writeShort(200).writeShort(length << 1);
        for (int i = 0; i < length; i++) {
            packet.writeShort(((ItemGroup) getGroup(i)).groupId);
        }
        return packet;
    }

    public final int getProtocolType() {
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
        int nextRandom;
        do {
            taken = false;
            nextRandom = 4096 + (TextUtils.nextRandom() & 28671);
            if (nextRandom != this.pageId) {
                Vector vector = this.entries;
                int i2 = vector.size();
                while (--i2 >= 0) {
                    ItemGroup group = (ItemGroup) vector.elementAt(i2);
                    Action action = group;
                    if (group.groupId == nextRandom) {
                        taken = true;
                    }
                    Vector vector2 = action.items;
                    int i3 = vector2.size();
                    while (--i3 >= 0) {
                        if (((MailContact) vector2.elementAt(i3)).matchesId(nextRandom)) {
                            taken = true;
                        }
                    }
                }
            } else {
                taken = true;
            }
        } while (taken);
        return nextRandom;
    }

    public final int onItemCreate(EntryBase item) {
        if (item.isReadOnly()) {
            return 316;
        }
        return send(MainController.buildPendingRequest(this, (MailContact) item));
    }

    public final int onItemUpdate(EntryBase item) {
        MailContact contact = (MailContact) item;
        if (contact.isGroupItem() && !contact.isRecord()) {
            send(MainController.buildRecordingRequest(this, contact));
        }
        return send(MainController.buildNoteRequest(this, contact));
    }

    public final int onItemDelete(EntryBase item) {
        MailContact contact = (MailContact) item;
        if (!contact.isGroupItem() && contact.isRecord()) {
            send(MainController.buildNoteRequest(this, contact));
        }
        return send(MainController.buildRecordingRequest(this, contact));
    }

    public final int checkNotStarted() {
        if (this.pendingParams != null) {
            this.pendingParams[0] = null;
        }
        this.pendingParams = null;
        int i = 0;
        if (0 != (i = super.checkNotStarted())) {
            return i;
        }
        send(CommandDispatcher.buildHeader(this));
        stopSession();
        this.pendingCount = computeDelay();
        return 0;
    }

    public final int resolveKey(Object obj) {
        return send(Protocol.buildInsert(this, (String[]) obj));
    }

    public final EntryBase createItem(String str) {
        MailContact contact = new MailContact(this, -1, -1, str, str, true);
        this.defaultGroup.appendItem(contact);
        send(Protocol.buildLookup(this, str));
        return contact;
    }

    public final void handleMessage(ContactData data) {
        EntryBase contact = (MailContact) this.lookup.get(data.getStatus());
        if (null != contact) {
            contact.setName(data.getShortName());
        }
    }

    public final void setLevelOverride(String str, int i) {
        this.levelOverrides.put(str, CommandDispatcher.integerOf(i));
    }

    public final void setPriorityOverride(String str, int i) {
        this.priorityOverrides.put(str, CommandDispatcher.integerOf(i));
    }

    public final void setFlagOverride(String str, int i) {
        this.flagOverrides.put(str, CommandDispatcher.integerOf(i));
    }

    public final void applyOverrides() {
        Enumeration elements = this.lookup.elements();
        while (elements.hasMoreElements()) {
            MailContact contact = (MailContact) elements.nextElement();
            Object obj = this.levelOverrides.get(contact.email);
            if (null != obj) {
                MainController.onStop();
                contact.typing = ((Integer) obj).intValue();
            }
            Object obj2 = this.priorityOverrides.get(contact.email);
            if (null != obj2) {
                MainController.onStop();
                contact.recording = ((Integer) obj2).intValue();
            }
            Object obj3 = this.flagOverrides.get(contact.email);
            if (null != obj3) {
                MainController.onStop();
                contact.pending = ((Integer) obj3).intValue();
            }
        }
        this.levelOverrides.clear();
        this.priorityOverrides.clear();
        this.flagOverrides.clear();
    }

    public final void setLevel(int i) {
        if (i == 0) {
            setMode(0);
        } else if (i == 1) {
            setMode(32);
        } else if (i == 2) {
            setMode(1);
        } else if (i == 3) {
            setMode(2);
        } else if (i != 4) {
            checkNotStarted();
        } else {
            setMode(256);
        }
    }

    public final int commitVersion() {
        int i = this.pendingVersion;
        if (i > 0 && i <= 5) {
            this.version = i;
            this.pendingVersion = 0;
        }
        return this.version;
    }

    public final int getMaxDepth() {
        return 369 + this.version;
    }

    public final int requestVersion(int i) {
        this.pendingVersion = i;
        if (isEnabled()) {
            send(StreamSession.buildFrame(this, this.pageId));
            return 4;
        }
        return 0;
    }

    public final void resetCounts() {
        super.resetCounts();
        this.revisionCount = 0;
    }

    public final int getProtocolName() {
        return 197243;
    }

    private final ByteBuffer buildHeartbeat() {
        return CommandDispatcher.buildPacketWithBody(this, 770, new ByteBuffer().writeResource(328343));
    }

    // Each record is followed by tagged fields; only tag 305 (the display name) is read, the rest skipped.
    private final void parseRecords(ByteBuffer packet) {
        try {
            while (packet.size > 0) {
                String name = null;
                String email = packet.readSizedString();
                int groupId = packet.readUnsignedShort();
                int itemId = packet.readUnsignedShort();
                int state = packet.readUnsignedShort();
                int fieldLength;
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
                if (state == 0 && email.endsWith(GlobalState.getText(1180316)) && (group = findItem(groupId)) != null) {
                    removeItem(find((Object) email));
                    group.appendItem(new MailContact(this, itemId, groupId, email, name, false));
                }
            }
        } catch (Throwable th) {
        }
    }

    public final Vector getGroups() {
        Vector groups = super.getGroups();
        Vector borrowVector = StreamSession.borrowVector();
        for (int i = 0; i < TextUtils.sizeOrZero(groups); i++) {
            ItemGroup group = (ItemGroup) groups.elementAt(i);
            if (group.isExpandable()) {
                borrowVector.addElement(group);
            }
        }
        return borrowVector;
    }
}
