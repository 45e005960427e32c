package unnamed;

/** XMPP contact group (roster group); kind 0 = default group, -1 = special groups, 1 = roster groups */
public final class JabberGroup extends Action
{
    public int kind;

    public JabberGroup(SyncSession session, int kind, String title)
    {
        super(session);
        this.kind = kind;
        updateTitle(title);
    }

    public JabberGroup(SyncSession session, ByteBuffer in)
    {
        super(session);
        this.kind = in.readInt();
        updateTitle(in.readUtf16String((String) null));
        for (int count = in.readInt(); --count >= 0;)
        {
            appendItem(new ContactItem(session, in));
        }
        checked = in.readBoolean();
    }

    public final void save(ByteBuffer out, boolean unload)
    {
        out.writeIntLE(kind);
        out.writeUtf16String(title);
        super.save(out, unload);
    }

    /** the stored default group: kind 0 with the current text of the default group */
    public final JabberGroup normalize()
    {
        this.kind = 0;
        updateTitle(GlobalState.getText(935));
        return this;
    }

    /** row key: roster groups all have kind 1, so they are told apart by title */
    public final int getKind()
    {
        return kind == 0 ? 0 : title.hashCode();
    }

    public final boolean isExpandable()
    {
        return kind >= 0;
    }
}
