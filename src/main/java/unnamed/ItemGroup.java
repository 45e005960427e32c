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

    public ItemGroup(ClientSession session, MessageBuilder mb)
    {
        super(session);
        this.groupId = mb.readSmallInt();
        updateTitle(mb.readUtf((String) null));
        int count = mb.readSmallInt();
        while (--count >= 0)
        {
            ListItem item = new MailContact(session, mb);
            appendItem(item);
        }
        checked = mb.readBoolean();
    }

    public ItemGroup()
    {
        super((ClientSession) null);
    }

    public final void save(MessageBuilder mb, boolean saveItems)
    {
        mb.writeSmallInt(groupId);
        mb.writeUtf(title);
        super.save(mb, saveItems);
    }

    public final int getKind()
    {
        return groupId;
    }

    public final MessageBuilder encodeSelection(String selectionKey,
            int oldId, int newId)
    {
        int size;
        // member ids without oldId, followed by newId when given
        MessageBuilder mb = new MessageBuilder().writeInt(200)
                .writeInt((newId != -1 ? 2 : 0) - (oldId != -1 ? 2 : 0) + ((size = items.size()) << 1));
        for (int i = 0; i < size; i++)
        {
            int uid;
            if (oldId != (uid = ((MailContact) itemAt(i)).userId))
            {
                mb.writeInt(uid);
            }
        }
        if (newId != -1)
        {
            mb.writeInt(newId);
        }
        return new MessageBuilder().writeLabel(selectionKey).writeInt(this.groupId)
                .writeByte(1).appendBuilder(mb);
    }

    public final boolean isExpandable()
    {
        if (groupId >= 0)
        {
            return true;
        }
        return false;
    }
}
