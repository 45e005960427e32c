package unnamed;

import java.util.Vector;

/**
 * One message of a Mail.ru mail folder (ItemRecord), from its JSON tree:
 * [0] id, [1] flags (4 unread, 64 flagged), [2] sender, [3] subject, [4] date (seconds),
 * [5] attachments, each [0] id, [1] file name, [2] size.
 */
public final class Folder
{
    public String id;
    public int flags;
    public String from;
    public String subject;
    public long date;
    // attachments: each an Object[] {id, file name, size}
    public Object[] entries;
    // flags changed here since the message was loaded
    public boolean modified;

    public Folder(Object tree)
    {
        this.id = StringUtil.getString(tree, 0);
        this.flags = StringUtil.getInt(tree, 1);
        this.from = StringUtil.getString(tree, 2);
        this.subject = StringUtil.getString(tree, 3);
        this.date = StringUtil.getInt(tree, 4) * 1000L;
        Object list = StringUtil.getObject(tree, 5);
        int n = TextUtils.sizeOrZero((Vector)list);
        this.entries = new Object[n];
        for (int i = 0; i < n; i++)
        {
            Object file = StringUtil.getObject(list, i);
            this.entries[i] = TextUtils.objectArray(StringUtil.getString(file, 0), StringUtil.getString(file, 1),
                CommandDispatcher.integerOf(StringUtil.getInt(file, 2)));
        }
    }

    // read
    public final boolean isOpen()
    {
        return !hasFlag(4);
    }

    public final boolean hasFlag(int flag)
    {
        return (this.flags & flag) != 0;
    }

    public final void setFlag(int flag, boolean on)
    {
        int flags = on ? this.flags | flag : this.flags & ~flag;
        if (flags != this.flags)
        {
            this.flags = flags;
            this.modified = true;
        }
    }
}
