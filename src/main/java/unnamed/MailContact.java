package unnamed;

/**
 * Mail.ru-specific contact entry with values and logic.
 */
public final class MailContact extends EntryBase {

    private static final int MAC_BEOS = 241;
    private static final int MAC_XUL = 255;
    private static final int AMBER = 256;
    private static final int ALIENOS = 388;
    private static final int AQUA = 16515328;

    public final int userId;
    public int groupId;
    public String email;
    private boolean active;
    public int typing;
    public int recording;
    public int pending;
    public boolean highlighted;
    private boolean mailRu;
    public String note;

    public MailContact(final ClientSession session,
            final int userId, final int groupId, final String email,
            final String name, final boolean active) {
        this(session, userId, groupId, email, name, active, null);
    }

    public MailContact(final ClientSession session,
            final int userId, final int groupId, final String email,
            final String name, final boolean active, final String note) {
        super(session);
        this.userId = userId;
        this.groupId = groupId;

        this.email = email;
        this.fullName = name;
        this.sortKey = StringUtil.intern(name.toLowerCase());

        this.active = active;
        this.defaultIcon = pickColorCode();
        this.baseLabel = session.headerBuffer().writeStringRaw(email).toStringAndClear();
        this.note = note;

        session.register(this);

        updateFlags();
        this.displayText = email;
        this.mailRu = hasState();
    }

    public final boolean hasState() {
        return email.endsWith("@mail.ru")
                || email.endsWith("@list.ru")
                || email.endsWith("@inbox.ru")
                || email.endsWith("@bk.ru")
                || email.endsWith("@corp.mail.ru");
    }

    public final String getDisplayName() {
        if (getLabel()) {
            return GlobalState.getEmptyText();
        }
        return super.getDisplayName();
    }

    /**
     * Get the default color code for this entry.
     * @return 
     */
    private int pickColorCode() {
        if (getLabel()) {
            return 233;
        } else {
            return MAC_XUL;
        }
    }

    @Override
    public final void restoreState() {
        this.defaultIcon = pickColorCode();
        this.highlighted = false;
        super.restoreState();
    }

    public final boolean matchesId(final int id) {
        return userId == id || typing == id || recording == id || pending == id;
    }

    public final String getKey() {
        return email;
    }

    public MailContact(final MemberInfo member, final ByteBuffer buffer) {
        super(member);

        userId = buffer.readInt();
        groupId = buffer.readInt();

        email = buffer.readString();
        setName(buffer.readUtf16String(null));
        active = buffer.readBoolean();
        buffer.readBoolean();

        typing = buffer.readUnsignedShort();
        recording = buffer.readUnsignedShort();
        pending = buffer.readUnsignedShort();

        itemKind = buffer.readByte();
        if (itemKind != 0) {
            MainController.enqueueNode(this);
        }

        defaultIcon = pickColorCode();
        baseLabel = member.headerBuffer().writeStringRaw(email).toStringAndClear();

        member.register(this);

        updateFlags();
        this.displayText = email;
        this.mailRu = hasState();
    }

    public final void writeTo(final ByteBuffer buffer) {
        buffer.writeIntLE(userId)
                .writeIntLE(groupId)
                .writeString(email)
                .writeUtf16String(fullName)
                .writeBoolean(active)
                .writeBoolean(false)
                .writeShort(typing)
                .writeShort(recording)
                .writeShort(pending)
                .writeByte(itemKind);
    }

    public final TextLayout createLayout() {
        return TextLayout.createText(baseLabel)
                .addValue(getIconType())
                .addWrapped(getNameText(), isGroupItem() ? 3
                        : isRecord() ? 2 : 0, computeIconType())
                .setData(this);
    }

    private int computeIconType() {
        return defaultIcon == MAC_XUL || defaultIcon == 233 ? 0
                : isRecord() ? 4 : isGroupItem() ? 5 : 3;
    }

    /**
     * Update the status by parsing the given packet data.
     * @param input
     * @param unlock 
     */
    public final void readFrom(final ByteBuffer input,
            final boolean unlock) {
        final boolean wasLocked = locked;
        defaultIcon = pickColorCode();
        locked = false;
        highlighted = false;

        boolean hasStatus = false;
        boolean hasGift = false;
        boolean hasEula = false;
        boolean hasMoodIcon = false;

        modified = true;

        try {
            input.skip(0x02);
            final int n = input.readUnsignedShort();

            for (int j = 0; j < n; ++j) {
                final int n4 = input.readUnsignedShort();
                int n5 = input.readUnsignedShort();
                if (n4 != 3 && n4 != 55) {
                    if (n4 == 4) {
                        hasStatus = true;
                    } else if (n4 == 6) {
                        final int letters = input.readIntBE() & 0xffff;
                        // map the status bits to a status code
                        defaultIcon = (letters != 0 ? (letters == 0x13
                                ? 0xfb0100 : letters == 0x11
                                ? 0xfe0100 : (letters & 0x6000) == 0x6000
                                ? 0x1040100 : (letters & 0x5000) == 0x5000
                                ? 0x1030100 : (letters & 0x4000) == 0x4000
                                ? 0x1020100 : (letters & 0x3000) == 0x3000
                                ? 0x1010100 : (letters & 0x2000) == 0x2000
                                ? 0x1050100 : (letters & 0x100) == 0x100
                                ? 0xfc0100 : (letters & 0x20) == 0x20
                                ? 0xfa0100 : (letters & 0x10) == 0x10
                                ? 0xfe0100 : (letters & 0x4) == 0x4
                                ? 0xfd0100 : (letters & 0x2) == 0x2
                                ? 0xfb0100 : (letters & 0x1) == 0x1 ? 0xf90100
                                : 0x100) : 0x100);

                        n5 -= 0x4;
                        locked = true;
                        hasMoodIcon = true;
                    } else if (n4 == 13) {
                        final byte[] bang = GlobalState.getBytes(764);
                        GlobalState.getBytes(765);
                        final byte[] whoami = GlobalState.getBytes(767);

                        final byte[] buffer4 = input.data;
                        final int offs = input.offset;

                        // compare each 16-byte block with the known icon ids
                        for (int i = 0; i < n5; i += 16) {
                            final int k = offs + i;
                            for (int o = 0; o < 576; o += 16) {
                                if (TextUtils.regionMatches(whoami, o, buffer4, k, 16)) {
                                    defaultIcon &= -65536;
                                    defaultIcon |= (o >> 4) + 269;
                                }
                            }
                            if (TextUtils.regionMatches(bang, 0, buffer4, k, 16)) {
                                highlighted = true;
                            }
                        }
                    } else if (n4 == 29) {
                        for (int l = 0; l < n5 - 0x4;) {
                            final int letter = input.readUnsignedShort();
                            n5 -= 0x2;
                            final int n7 = input.readUnsignedShort() & 0xFF;
                            n5 -= 0x2;
                            if ((n7 & 0x80) != 0x0 || n5 < n7) {
                                input.skip(n7);
                                n5 -= n7;
                            } else {
                                if (letter == 14) {
                                    final byte[] byteArray = new byte[n7];
                                    input.readInto(byteArray);
                                    final String toLowerCase = StringUtil.intern(new String(byteArray));
                                    if (toLowerCase.startsWith(StreamSession.toStringLong(28270022039266153L))) {
                                        final int parseInt = TextUtils.parseIntInRange(
                                                StringUtil.substringFrom(toLowerCase, 7), 0, 23, -1);
                                        if (parseInt >= 0) {
                                            defaultIcon &= 0xffff0000;
                                            defaultIcon |= parseInt + 269;
                                        }
                                    }
                                    StreamSession.releaseBytes(byteArray);
                                    n5 -= n7;
                                } else {
                                    input.skip(n7);
                                    n5 -= n7;
                                }
                            }
                        }
                    } else if (n4 == 39) {
                        hasGift = true;
                    }
                } else {
                    hasEula = true;
                }

                input.skip(n5);
            }
        } catch (Throwable ex2) {
        }
        if (unlock && !hasMoodIcon && hasEula) {
            defaultIcon = getLabel() ? hasStatus ? ALIENOS : MAC_BEOS : AMBER;
            locked = true;
        } else if (getLabel() && defaultIcon == AMBER) {
            defaultIcon = MAC_BEOS;
        }
        if (hasGift) {
            defaultIcon = 0xf90100;
        }
        updateFlags();

        if (!wasLocked && locked) {
            CommandDispatcher.notifyEvent(1);
        }
    }

    /**
     * Check if this entry's note is set.
     * 
     * @return
     */
    public final boolean hasNote() {
        return note != null;
    }

    public final int getIconType() {
        final int n = super.getIconType();
        if (note != null) {
            return 0x192;
        }
        return n == 0x4000 || n == 26 ? n
                : mailRu ? mapIcon(n)
                : isAvailable() || isReadOnly() ? 0x107 : n;
    }

    /**
     * Mail.ru specific icon mapping for status icons.
     * @param n
     * @return
     */
    private int mapIcon(final int n) {
        if (isAvailable() || isReadOnly()) {
            return 0x9a;
        }
        switch (n) {
            case 0xff:
                return 0x9b;
            case 0x100:
                return 0x9c;
            case 0xf90100:
                return 0x9d;
            case 0xfa0100:
                return 0x9f;
            case 0xfb0100:
                return 0xa0;
            case AQUA:
                return 0x9e;
            case 0xfd0100:
                return 0x9d;
            case 0xfe0100:
                return 0xa0;
        }
        return n;
    }

    /**
     * Create a request object for an operation to be performed on this contact.
     * @param operation
     * @param arg
     * @param targetId
     * @return 
     */
    public final ByteBuffer createRequest(final int operation,
            final String arg, final int targetId) {
        final ByteBuffer prepared = new ByteBuffer();
        if (operation != 2) {
            prepared
                    .writeShort(0x131)
                    .writeLengthPrefixedString(arg);
        }

        return new ByteBuffer()
                .writeLengthPrefixedString(email)
                .writeShort(targetId)
                .writeShort(this.userId)
                .writeShort(0)
                .writeBufferShortLen(prepared);
    }

    public final boolean isRecord() {
        return typing != 0;
    }

    public final boolean isGroupItem() {
        return recording != 0;
    }

    public final boolean isEditable() {
        return pending != 0;
    }

    public final boolean isReadOnly() {
        return userId == -1;
    }

    public final boolean isAvailable() {
        return active && userId != -1;
    }

    public final void refresh() {
        if (!isReadOnly()) {
            this.active = false;
            updateFlags();
        }
    }

    public final void setFlag(final int flag, final int value) {
        if (flag == 2) {
            this.typing = value;
        } else if (flag == 3) {
            this.recording = value;
        } else {
            this.pending = value;
        }
    }

    public final boolean getLabel() {
        return email.endsWith(GlobalState.getText(941));
    }
}
