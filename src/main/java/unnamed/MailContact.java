/*
 * Holds one contact entry: its roster item ids, address, authorization and privacy state, note and
 * current status icon. A contact is built either from session data or from a saved record. The
 * record constructor must read fields in the same order that writeTo writes them. readFrom decodes
 * an incoming status packet into defaultIcon, online and utf8Messages. getIconType, createLayout
 * and nameColor turn that state into what the list draws. Both constructors register the contact
 * with its owner and call updateFlags once the ids and flags are set.
 */
package unnamed;

/**
 * An ICQ contact of a ClientSession: its SSI item ids, UIN or e-mail, presence and status icon.
 */
public final class MailContact extends EntryBase {

    // status icons: ICQ offline, online and invisible (0xFC0100), a Facebook contact online and idle
    private static final int ICON_FACEBOOK_ONLINE = 241;
    private static final int ICON_OFFLINE = 255;
    private static final int ICON_ONLINE = 256;
    private static final int ICON_FACEBOOK_IDLE = 388;
    private static final int ICON_INVISIBLE = 16515328;

    /**
     * Roster item id of the contact. The value -1 marks a contact that is not in the list (see
     * isNotInList), and encodeBuddyItem writes this value as the item id.
     */
    public final int userId;
    public int groupId;
    public String email;
    /**
     * True while authorization is pending. isAwaitingAuth reports it only for contacts in the
     * list, and setAuthorized clears it.
     */
    private boolean active;
    /**
     * Privacy item ids. A value of 0 means the contact is not in that list; any other value is the
     * item id stored through setPrivacyItemId.
     */
    public int visibleItemId;
    public int invisibleItemId;
    public int ignoreItemId;
    public boolean utf8Messages;
    /**
     * Cached result of isMailRuAddress(), taken once the email is set; getIconType uses it to
     * decide whether to apply mapIcon.
     */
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
        // The sort key is the name lower-cased and interned, so ordering ignores case; name must
        // be non-null here.
        this.sortKey = StringUtil.intern(name.toLowerCase());

        this.active = active;
        // offlineIcon reads email through isFacebook(), so email has to be assigned before this
        // line.
        this.defaultIcon = offlineIcon();
        this.baseLabel = session.headerBuffer().writeStringRaw(email).toStringAndClear();
        this.note = note;

        // Registration comes before updateFlags, in the same order as the record constructor.
        session.register(this);

        updateFlags();
        this.displayText = email;
        this.mailRu = isMailRuAddress();
    }

    public final boolean isMailRuAddress() {
        // endsWith is case-sensitive, so an address whose domain differs in letter case is not
        // matched.
        return email.endsWith("@mail.ru")
                || email.endsWith("@list.ru")
                || email.endsWith("@inbox.ru")
                || email.endsWith("@bk.ru")
                || email.endsWith("@corp.mail.ru");
    }

    public final String getDisplayName() {
        if (isFacebook()) {
            return GlobalState.getEmptyText();
        }
        return super.getDisplayName();
    }

    /**
     * Get the status icon of this entry while it is offline.
     * @return 
     */
    private int offlineIcon() {
        // A contact for which isFacebook() holds uses icon 233 when offline instead of
        // ICON_OFFLINE; nameColor treats both values as offline.
        if (isFacebook()) {
            return 233;
        } else {
            return ICON_OFFLINE;
        }
    }

    @Override
    public final void setOffline() {
        this.defaultIcon = offlineIcon();
        // Going offline drops the UTF-8 capability; readFrom sets it again only from a new
        // capability block.
        this.utf8Messages = false;
        super.setOffline();
    }

    public final boolean matchesId(final int id) {
        // True when the id equals the user id or any of the three privacy item ids, so a lookup by
        // item id finds the contact whatever list the id came from. An id of 0 also matches
        // whenever the contact is missing from any privacy list.
        return userId == id || visibleItemId == id || invisibleItemId == id || ignoreItemId == id;
    }

    public final String getKey() {
        return email;
    }

    /**
     * Restores a contact from a saved record. The reads must keep exactly the order and widths
     * that writeTo uses.
     */
    public MailContact(final MemberInfo member, final ByteBuffer buffer) {
        super(member);

        userId = buffer.readInt();
        groupId = buffer.readInt();

        email = buffer.readString();
        setName(buffer.readUtf16String(null));
        active = buffer.readBoolean();
        // This flag is read and discarded; writeTo always writes false in this slot.
        buffer.readBoolean();

        visibleItemId = buffer.readUnsignedShort();
        invisibleItemId = buffer.readUnsignedShort();
        ignoreItemId = buffer.readUnsignedShort();

        // A non-zero unread marker queues the contact through MainController.enqueueNode.
        unreadKind = buffer.readByte();
        if (unreadKind != 0) {
            MainController.enqueueNode(this);
        }

        defaultIcon = offlineIcon();
        baseLabel = member.headerBuffer().writeStringRaw(email).toStringAndClear();

        member.register(this);

        updateFlags();
        this.displayText = email;
        this.mailRu = isMailRuAddress();
    }

    /**
     * Writes the fields in the order the record constructor reads them: two ints, the address, the
     * UTF-16 name, the active flag, a false placeholder, three shorts and the unread byte.
     */
    public final void writeTo(final ByteBuffer buffer) {
        buffer.writeIntLE(userId)
                .writeIntLE(groupId)
                .writeString(email)
                .writeUtf16String(fullName)
                .writeBoolean(active)
                .writeBoolean(false)
                .writeShort(visibleItemId)
                .writeShort(invisibleItemId)
                .writeShort(ignoreItemId)
                .writeByte(unreadKind);
    }

    public final TextLayout createLayout() {
        return TextLayout.createText(baseLabel)
                .addIcon(getIconType())
                .addWrapped(getNameText(), isInInvisibleList() ? 3
                        : isInVisibleList() ? 2 : 0, nameColor())
                .setData(this);
    }

    private int nameColor() {
        // Offline icons (255 or 233) give color 0. Otherwise the visible list gives 4, the
        // invisible list 5, and anything else 3. Here the visible check comes first, unlike in
        // createLayout, so a contact in both lists gets 4.
        return defaultIcon == ICON_OFFLINE || defaultIcon == 233 ? 0
                : isInVisibleList() ? 4 : isInInvisibleList() ? 5 : 3;
    }

    /**
     * Update the status by parsing the given packet data.
     * @param input
     * @param arrived the contact came online (SNAC 03,0B)
     */
    public final void readFrom(final ByteBuffer input,
            final boolean arrived) {
        // State is reset to offline first, so only what the packet carries turns the contact
        // online. wasOnline keeps the old value for the arrival event at the end.
        final boolean wasOnline = online;
        defaultIcon = offlineIcon();
        online = false;
        utf8Messages = false;

        boolean idle = false;
        boolean away = false;
        boolean hasOnlineInfo = false;
        boolean hasStatusWord = false;

        modified = true;

        // Any read past the end, or any other error, ends parsing silently and keeps whatever was
        // decoded up to that point.
        try {
            // Two leading bytes are skipped before the count of type-length-value records.
            input.skip(0x02);
            final int tlvCount = input.readUnsignedShort();

            for (int j = 0; j < tlvCount; ++j) {
                final int tlvType = input.readUnsignedShort();
                int tlvLength = input.readUnsignedShort();
                // Types 3 and 55 only mark that online info was present; their values are skipped
                // by the final skip below.
                if (tlvType != 3 && tlvType != 55) {
                    if (tlvType == 4) {
                        idle = true;
                    } else if (tlvType == 6) {
                        // Four bytes are read and only their low 16 bits are kept as the status
                        // word. tlvLength drops by 4 so the final skip steps over whatever
                        // remains.
                        final int statusWord = input.readIntBE() & 0xffff;
                        // map the status bits to a status code
                        defaultIcon = (statusWord != 0 ? (statusWord == 0x13
                                ? 0xfb0100 : statusWord == 0x11
                                ? 0xfe0100 : (statusWord & 0x6000) == 0x6000
                                ? 0x1040100 : (statusWord & 0x5000) == 0x5000
                                ? 0x1030100 : (statusWord & 0x4000) == 0x4000
                                ? 0x1020100 : (statusWord & 0x3000) == 0x3000
                                ? 0x1010100 : (statusWord & 0x2000) == 0x2000
                                ? 0x1050100 : (statusWord & 0x100) == 0x100
                                ? ICON_INVISIBLE : (statusWord & 0x20) == 0x20
                                ? 0xfa0100 : (statusWord & 0x10) == 0x10
                                ? 0xfe0100 : (statusWord & 0x4) == 0x4
                                ? 0xfd0100 : (statusWord & 0x2) == 0x2
                                ? 0xfb0100 : (statusWord & 0x1) == 0x1 ? 0xf90100
                                : ICON_ONLINE) : ICON_ONLINE);

                        tlvLength -= 0x4;
                        online = true;
                        hasStatusWord = true;
                    } else if (tlvType == 13) {
                        // The value is only read in place through input.data and input.offset and
                        // is never consumed, so the final skip steps over the whole record.
                        final byte[] utf8Capability = GlobalState.getBytes(764);
                        GlobalState.getBytes(765);
                        final byte[] xStatusCapabilities = GlobalState.getBytes(767);

                        final byte[] buffer4 = input.data;
                        final int offs = input.offset;

                        // compare each 16-byte block with the known icon ids
                        for (int i = 0; i < tlvLength; i += 16) {
                            final int k = offs + i;
                            for (int o = 0; o < 576; o += 16) {
                                if (TextUtils.regionMatches(xStatusCapabilities, o, buffer4, k, 16)) {
                                    defaultIcon &= -65536;
                                    defaultIcon |= (o >> 4) + 269;
                                }
                            }
                            // A block equal to the first 16 bytes of this table enables UTF-8
                            // messages for the contact.
                            if (TextUtils.regionMatches(utf8Capability, 0, buffer4, k, 16)) {
                                utf8Messages = true;
                            }
                        }
                    } else if (tlvType == 29) {
                        for (int l = 0; l < tlvLength - 0x4;) {
                            final int itemType = input.readUnsignedShort();
                            tlvLength -= 0x2;
                            // Only the low byte of the length is kept. Items whose length has bit
                            // 0x80 set, or is longer than what is left of the record, are skipped
                            // without parsing.
                            final int itemLength = input.readUnsignedShort() & 0xFF;
                            tlvLength -= 0x2;
                            if ((itemLength & 0x80) != 0x0 || tlvLength < itemLength) {
                                input.skip(itemLength);
                                tlvLength -= itemLength;
                            } else {
                                if (itemType == 14) {
                                    final byte[] byteArray = new byte[itemLength];
                                    input.readInto(byteArray);
                                    final String text = StringUtil.intern(new String(byteArray));
                                    // Text beginning with the prefix from
                                    // StreamSession.toStringLong carries an index from its eighth
                                    // character on. parseIntInRange accepts 0 to 23 and returns -1
                                    // otherwise. For example, 5 sets the low half to 274, while a
                                    // bad value leaves the icon unchanged.
                                    if (text.startsWith(StreamSession.toStringLong(28270022039266153L))) {
                                        final int iconIndex = TextUtils.parseIntInRange(
                                                StringUtil.substringFrom(text, 7), 0, 23, -1);
                                        if (iconIndex >= 0) {
                                            defaultIcon &= 0xffff0000;
                                            defaultIcon |= iconIndex + 269;
                                        }
                                    }
                                    StreamSession.releaseBytes(byteArray);
                                    // tlvLength shrinks by each consumed item, so the final skip
                                    // covers only the bytes left unread.
                                    tlvLength -= itemLength;
                                } else {
                                    input.skip(itemLength);
                                    tlvLength -= itemLength;
                                }
                            }
                        }
                    } else if (tlvType == 39) {
                        away = true;
                    }
                } else {
                    hasOnlineInfo = true;
                }

                // Skips whatever part of the current value was not consumed above, which keeps the
                // stream aligned on the next record.
                input.skip(tlvLength);
            }
        } catch (Throwable ex2) {
        }
        // An arrival packet that has online info but no status word still counts as online. Such a
        // contact gets ICON_ONLINE, or, when isFacebook() holds, 388 if idle and 241 otherwise.
        if (arrived && !hasStatusWord && hasOnlineInfo) {
            defaultIcon = isFacebook() ? idle ? ICON_FACEBOOK_IDLE : ICON_FACEBOOK_ONLINE : ICON_ONLINE;
            online = true;
        } else if (isFacebook() && defaultIcon == ICON_ONLINE) {
            defaultIcon = ICON_FACEBOOK_ONLINE;
        }
        // Away overrides every icon chosen above.
        if (away) {
            defaultIcon = 0xf90100;
        }
        updateFlags();

        // Event 1 fires only on the transition from offline to online, not on repeated status
        // updates.
        if (!wasOnline && online) {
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
        // A note replaces any status icon with 0x192.
        if (note != null) {
            return 0x192;
        }
        // Icons 0x4000 and 26 from the base class pass through unchanged. Otherwise contacts
        // matched by isMailRuAddress go through mapIcon, and other contacts that are pending or
        // unlisted show 0x107.
        return n == 0x4000 || n == 26 ? n
                : mailRu ? mapIcon(n)
                : isAwaitingAuth() || isNotInList() ? 0x107 : n;
    }

    /**
     * Mail.ru specific icon mapping for status icons.
     * @param n
     * @return
     */
    private int mapIcon(final int n) {
        // Pending or unlisted contacts get 0x9a before any status is mapped. Codes missing from
        // the switch, such as the 269-based icons from readFrom, are returned unchanged.
        if (isAwaitingAuth() || isNotInList()) {
            return 0x9a;
        }
        switch (n) {
            case ICON_OFFLINE:
                return 0x9b;
            case ICON_ONLINE:
                return 0x9c;
            case 0xf90100:
                return 0x9d;
            case 0xfa0100:
                return 0x9f;
            case 0xfb0100:
                return 0xa0;
            case ICON_INVISIBLE:
                return 0x9e;
            case 0xfd0100:
                return 0x9d;
            case 0xfe0100:
                return 0xa0;
        }
        return n;
    }

    /**
     * Encode this contact's SSI buddy item in the given group (with its nickname unless the operation is 2).
     * @param operation
     * @param nick
     * @param targetGroupId
     * @return 
     */
    public final ByteBuffer encodeBuddyItem(final int operation,
            final String nick, final int targetGroupId) {
        final ByteBuffer prepared = new ByteBuffer();
        // Operation 2 leaves the attribute block empty, so only its zero length is written after
        // the header.
        if (operation != 2) {
            prepared
                    .writeShort(0x131)
                    .writeLengthPrefixedString(nick);
        }

        // Item layout: the length-prefixed address, the group id, the contact's item id, a zero
        // short, then the attribute block with a 16-bit length prefix.
        return new ByteBuffer()
                .writeLengthPrefixedString(email)
                .writeShort(targetGroupId)
                .writeShort(this.userId)
                .writeShort(0)
                .writeBufferShortLen(prepared);
    }

    public final boolean isInVisibleList() {
        return visibleItemId != 0;
    }

    public final boolean isInInvisibleList() {
        return invisibleItemId != 0;
    }

    public final boolean isIgnored() {
        return ignoreItemId != 0;
    }

    public final boolean isNotInList() {
        return userId == -1;
    }

    public final boolean isAwaitingAuth() {
        // Only contacts in the list can be awaiting authorization; when userId is -1 the active
        // flag is ignored.
        return active && userId != -1;
    }

    public final void setAuthorized() {
        // Unlisted contacts keep their flag, and updateFlags runs only for contacts in the list.
        if (!isNotInList()) {
            this.active = false;
            updateFlags();
        }
    }

    public final void setPrivacyItemId(final int itemType, final int itemId) {
        // Type 2 sets the visible id, 3 sets the invisible id, and any other type sets the ignore
        // id. Passing 0 removes the contact from that list.
        if (itemType == 2) {
            this.visibleItemId = itemId;
        } else if (itemType == 3) {
            this.invisibleItemId = itemId;
        } else {
            this.ignoreItemId = itemId;
        }
    }

    public final boolean isFacebook() {
        // The suffix is fetched from GlobalState text 941 on every call.
        return email.endsWith(GlobalState.getText(941));
    }
}
