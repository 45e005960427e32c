package unnamed;

import java.util.Vector;

/**
 * A Mail.ru Agent (MRIM) contact of a Session: e-mail address, nickname, server index and flags, group, phones,
 * presence (status, status text, client) and, for a conference, its members.
 */
public final class FileEntry extends EntryBase
{
    // MRIM contact flags
    private static final int REMOVED = 0x1;
    private static final int INVISIBLE = 0x4;
    private static final int VISIBLE = 0x8;
    private static final int IGNORE = 0x10;
    private static final int CONFERENCE = 0x80;
    private static final int PHONE = 0x100000;
    private static final int TEMPORARY = 0x10000;

    public int id;
    public int flags;
    // server flags: bit 1 = not authorized
    public int state;
    public String address;
    public String nickname;
    public int groupId;
    public int status;
    public String note;
    public String statusText;
    public String lastResponse;
    public String errorText;
    private Vector members;

    public FileEntry(MemberInfo owner, int id, int flags, int state, String address, String nickname, int groupId,
        int status, String phones, String statusText, String client)
    {
        super(owner);
        this.id = id;
        this.flags = flags;
        this.state = state;
        this.address = address;
        this.groupId = groupId;
        this.note = phones;
        this.statusText = statusText;
        this.lastResponse = client;
        setNames(nickname, phones);
        init();
        receive(status, null, client);
    }

    public FileEntry(MemberInfo owner, ByteBuffer in)
    {
        super(owner);
        this.id = in.readInt();
        this.flags = in.readInt();
        this.state = in.readInt();
        this.groupId = in.readInt();
        this.address = in.readString();
        String nick = in.readUtf16String(this.address);
        setNames(nick, in.readString());
        init();
    }

    private void init()
    {
        this.baseLabel = this.owner.headerBuffer().writeStringRaw(this.address).toStringAndClear();
        this.displayText = this.address;
        this.defaultIcon = Session.statusIcon(0);
        this.owner.register(this);
        updateFlags();
    }

    public final void writeTo(ByteBuffer out)
    {
        out.writeIntLE(this.id).writeIntLE(this.flags).writeIntLE(this.state).writeIntLE(this.groupId)
            .writeString(this.address).writeUtf16String(this.nickname).writeString(this.note);
    }

    // the nickname and the phones after MODIFY_CONTACT was acknowledged
    public final void setNames(String nick, String phones)
    {
        this.nickname = TextUtils.isNotEmpty(nick) ? nick : this.address;
        this.note = phones != null ? phones : GlobalState.getEmptyText();
        setName(this.nickname);
    }

    public final String getDisplayName()
    {
        return this.nickname;
    }

    public final String getPhones()
    {
        return this.note;
    }

    // a phone contact's address is "phone" for all of them: its numbers tell it apart
    public final String getKey()
    {
        return isPending() ? this.note : this.address;
    }

    // USER_STATUS: status, x-status uri, client; 0 when the contact has just come online
    public final int receive(int code, String uri, String client)
    {
        boolean wasOnline = this.online;
        if (code == 4 && uri != null)
        {
            int i = uri.lastIndexOf('_');
            String kind = uri.substring(i + 1);
            code = StringUtil.equalsConst(1120, uri) ? 260 : StringUtil.equalsConst(1121, uri) ? 516
                : 4 | (TextUtils.parseIntInRange(kind, 0, 255, 0) << 8);
        }
        else if (code < 0)
        {
            code = 3;
        }
        this.status = code;
        if (client != null)
            this.lastResponse = client;
        this.online = code != 0;
        this.defaultIcon = Session.statusIcon(code);
        updateFlags();
        Action.dirty = true;
        return !wasOnline && this.online ? 0 : 1;
    }

    // offline again (the account went offline)
    public final void setOffline()
    {
        this.status = 0;
        this.defaultIcon = Session.statusIcon(0);
        super.setOffline();
    }

    // MICROBLOG_RECV: the text becomes the status text and a history record of its own
    public final void setStatus(int blogFlags, int time, String text, long postId)
    {
        this.statusText = text;
        appendRecord(16, text, time * 1000L, postId);
        Action.dirty = true;
    }

    public final String getStatusText()
    {
        return this.statusText;
    }

    public final int getStatusCode()
    {
        return Session.statusIcon(this.status);
    }

    public final boolean matches(String s)
    {
        if (s == null)
            return false;
        if (s.equalsIgnoreCase(this.address))
            return true;
        if (isConference() && this.members != null)
        {
            for (int i = this.members.size(); --i >= 0;)
                if (s.equalsIgnoreCase((String)this.members.elementAt(i)))
                    return true;
        }
        return false;
    }

    // send a file: upload it (Command2 17) with the account's login; the link then goes to the contact
    public final int open(String path)
    {
        ContactItem.startUpload(this.owner.name, this.owner.getPassword(), path);
        return 0;
    }

    public final void setMembers(Vector addresses)
    {
        this.members = addresses;
    }

    public final boolean isConference()
    {
        return (this.flags & CONFERENCE) != 0;
    }

    // a phone contact (shown in the phone group) that the server has not removed
    public final boolean isPending()
    {
        return (this.flags & PHONE) != 0;
    }

    public final boolean isHidden()
    {
        return (this.flags & REMOVED) != 0;
    }

    public final boolean isNotInList()
    {
        return (this.flags & TEMPORARY) != 0;
    }

    public final boolean isIgnored()
    {
        return (this.flags & IGNORE) != 0;
    }

    public final boolean isAwaitingAuth()
    {
        return (this.state & 1) != 0;
    }

    public final boolean isInVisibleList()
    {
        return (this.flags & VISIBLE) != 0;
    }

    public final boolean isInInvisibleList()
    {
        return (this.flags & INVISIBLE) != 0;
    }

    // authorization granted
    public final void setAuthorized()
    {
        this.state &= -2;
        updateFlags();
        Action.dirty = true;
    }

    public final TextLayout createLayout()
    {
        return TextLayout.createText(this.baseLabel).addIcon(getIconType())
            .addWrapped(getNameText(), isInInvisibleList() ? 3 : isInVisibleList() ? 2 : 0,
                !this.online ? 0 : isInVisibleList() ? 4 : isInInvisibleList() ? 5 : 3)
            .setData(this);
    }
}
