/*
 * Keeps a titled group of contacts under a numeric groupId, which getKind returns. The group can
 * be rebuilt from a ByteBuffer and saved back to one, and encodeGroupItem turns it into a request
 * that rewrites the group's member list.
 */
package unnamed;

public final class ItemGroup extends Action
{
    public int groupId;

    public ItemGroup(ClientSession session, int id, String title)
    {
        super(session);
        this.groupId = id;
        updateTitle(title);
    }

    /**
     * Reads, in order: the id, a UTF-16 title, a count, that many MailContact records and the
     * checked flag. A count of zero or less reads no contacts.
     */
    public ItemGroup(ClientSession session, ByteBuffer mb)
    {
        super(session);
        this.groupId = mb.readInt();
        updateTitle(mb.readUtf16String(null));
        int count = mb.readInt();
        while (--count >= 0)
        {
            appendItem(new MailContact(session, mb));
        }
        checked = mb.readBoolean();
    }

    public ItemGroup()
    {
        super(null);
    }

    /**
     * The id goes out little-endian, before the title and the superclass data.
     */
    public final void save(ByteBuffer mb, boolean saveItems)
    {
        mb.writeIntLE(groupId);
        mb.writeUtf16String(title);
        super.save(mb, saveItems);
    }

    public final int getKind()
    {
        return groupId;
    }

    public final ByteBuffer encodeGroupItem(String name,
            int oldId, int newId)
    {
        int size;
        // member ids without oldId, followed by newId when given
        ByteBuffer mb = new ByteBuffer().writeShort(200)
                .writeShort((newId != -1 ? 2 : 0) - (oldId != -1 ? 2 : 0) + ((size = items.size()) << 1));
        for (int i = 0; i < size; i++)
        {
            int uid;
            if (oldId != (uid = ((MailContact) itemAt(i)).userId))
            {
                mb.writeShort(uid);
            }
        }
        if (newId != -1)
        {
            mb.writeShort(newId);
        }
        // The outer buffer holds the name, the group id, an int 1 and then the id list with a
        // short length prefix.
        return new ByteBuffer().writeLengthPrefixedString(name).writeShort(this.groupId)
                .writeIntBE(1).writeBufferShortLen(mb);
    }

    /**
     * Only non-negative ids count as expandable.
     */
    public final boolean isExpandable()
    {
        if (groupId >= 0)
        {
            return true;
        }
        return false;
    }
}
