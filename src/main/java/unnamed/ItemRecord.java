package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A folder of the Mail.ru mailbox of a Session (Session.folders) with the messages loaded so far.
 * Folder tree (JSON array): [0] id, [1] name, [2] messages, [3] unread, [4] kind (1: locked by a password).
 * Page tree (PageFetcher, messages?folder=&page=&size=): [6] messages in the list, [7] unread in the mailbox,
 * [8] the folder trees, [9] the messages of the page (see Folder).
 * The record of id -1 holds a list that is not a folder (search result).
 */
public final class ItemRecord
{
    public int id;
    public String name;
    public int count;
    public int unread;
    public int kind;
    // folder id of the list (slot 1360)
    public int typeCode;
    // ids of the listed messages, in list order
    public Vector items;
    private Hashtable messages;
    // the list must be fetched (again) before it is shown
    public boolean loaded;
    // ids of the marked messages
    public Vector enabledIds;
    // the list shows the unread messages only (filteredItems)
    public boolean filtered;
    public Vector filteredItems;

    public ItemRecord()
    {
        this(null);
    }

    public ItemRecord(Object tree)
    {
        this.id = tree == null ? -1 : StringUtil.getInt(tree, 0);
        this.typeCode = this.id;
        this.items = new Vector();
        this.messages = new Hashtable();
        this.filteredItems = new Vector();
        this.enabledIds = new Vector();
        this.loaded = true;
        if (tree != null)
            update(tree);
        else
            this.name = GlobalState.getText(837);
    }

    public final void update(Object tree)
    {
        this.name = StringUtil.getString(tree, 1);
        this.count = StringUtil.getInt(tree, 2);
        this.unread = StringUtil.getInt(tree, 3);
        this.kind = StringUtil.getInt(tree, 4);
    }

    // a message of this list
    public final boolean contains(String messageId)
    {
        return messageId != null && this.messages.containsKey(messageId);
    }

    public final boolean matches(String folderName)
    {
        return folderName != null && folderName.equals(this.name);
    }

    public final Vector getExistingIds()
    {
        return this.items;
    }

    public final Folder getItem(String messageId)
    {
        return messageId == null ? null : (Folder)this.messages.get(messageId);
    }

    public final void put(String messageId, Folder message)
    {
        this.messages.put(messageId, message);
        if (!this.items.contains(messageId))
            this.items.addElement(messageId);
    }

    // mark a message
    public final void enable(String messageId)
    {
        if (!this.enabledIds.contains(messageId))
            this.enabledIds.addElement(messageId);
    }

    // a new list from a page tree
    public final void loadFrom(Vector page)
    {
        close();
        updateFromVector(page);
    }

    // add the messages of a page tree
    public final void updateFromVector(Object page)
    {
        Object list = StringUtil.getObject(page, 9);
        for (int i = 0; i < TextUtils.sizeOrZero((Vector)list); i++)
        {
            Folder message = new Folder(StringUtil.getObject(list, i));
            put(message.id, message);
        }
        if (StringUtil.getObject(page, 6) != null)
            this.count = StringUtil.getInt(page, 6);
        this.loaded = false;
    }

    // the unread messages of the list
    public final void refreshFiltered()
    {
        this.filteredItems.removeAllElements();
        for (int i = 0; i < this.items.size(); i++)
        {
            Object messageId = this.items.elementAt(i);
            if (!((Folder)this.messages.get(messageId)).isOpen())
                this.filteredItems.addElement(messageId);
        }
    }

    // the view of the list (132, title 746 + mode): 1 all the letters, 2 the unread ones
    public final int getMode()
    {
        return this.filtered ? 2 : 1;
    }

    // 132, a view chosen: the list is shown again in it (43)
    public final int handle(int mode)
    {
        this.filtered = mode == 2;
        refreshFiltered();
        return 43;
    }

    // forget the list; it is fetched again when opened
    public final void close()
    {
        this.items.removeAllElements();
        this.messages.clear();
        this.filteredItems.removeAllElements();
        this.enabledIds.removeAllElements();
        this.loaded = true;
    }

    public final TextLayout menuItem()
    {
        StringBuffer text = StreamSession.borrowStringBuffer().append(this.name);
        if (this.unread > 0)
            text.append(' ').append('(').append(this.unread).append('/').append(this.count).append(')');
        return TextLayout.createText(Integer.toString(this.id)).addString(StreamSession.releaseString(text)).setData(this);
    }
}
