/*
 * Keeps static paging state for a folder's list of ids and loads neighbouring pages when the
 * selection reaches an edge. selectItem tracks the selected index; on the first or last row it
 * builds a Flags task, wraps it in an argument array and passes it to Command2 with code 37.
 * runTask runs the fetch through PageFetcher, and processTask turns a kind 2 task into the folder
 * record shown next. reset, startLoading and restart cancel any task in flight and queue a new
 * one. Errors wait in errorCode and hasError until takeErrorCode reads them once.
 */
package unnamed;

import java.util.Vector;

public abstract class PagingController {
    /**
     * Set by startLoading and cleared by consumeRequested.
     */
    private static boolean requested = false;

    private static boolean hasError;
    /**
     * Set by restart and cleared by reset or clearPending; selectItem copies it into each new
     * task's fresh flag.
     */
    private static boolean pending = false;
    private static Integer errorCode;
    /**
     * The one task in flight; processTask and runTask set it to null when they finish, and the
     * start methods replace it after calling setState(3) on the old one.
     */
    private static Flags pendingTask;
    /**
     * Index of the last selected id, so selectItem can ignore a repeat of the same row.
     */
    private static int lastIndex = 0;
    /**
     * True right after a folder is selected or paging restarts; while it is set, a forward load
     * does not advance currentPage, and processTask then clears it.
     */
    private static boolean changed;
    private static String selectedId;

    public static boolean isChanged() {
        return changed;
    }

    public static void clearPending() {
        pending = false;
    }

    public static boolean isPending() {
        return pending;
    }

    private static boolean loading;

    public static final boolean isLoading() {
        return loading;
    }

    // Runs the fetch for a task; on failure records an error code to report afterwards.
    public static final void runTask(Object[] args) {
        try {
            // Clearing both first means takeErrorCode reports only a failure from this fetch.
            errorCode = null;
            hasError = false;
            PageFetcher.fetch(args);
        } catch (Throwable exception) {
            // A failure is turned into code 799 through handleError only when no kind 1 task is
            // waiting and the top window's kind is 41.
            if ((pendingTask == null || pendingTask.kind != 1) && WindowManager.topWindow().kind == 41) {
                errorCode = new Integer(CommandDispatcher.handleError(799));
                hasError = true;
            } else if (pendingTask != null && pendingTask.kind == 1 && (errorCode = (Integer) pendingTask.values[4]) != null && errorCode.intValue() != 0) {
                hasError = true;
            }
            pendingTask = null;
        } finally {
            // loading, set by selectItem, is cleared here whether or not the fetch succeeded.
            loading = false;
        }
    }

    private static final int indexOf(String id) {
        // Searches the folder whose id is stored under key 1360, matching with sameText; an id
        // that is absent gives -1.
        Vector ids = GlobalState.getSession().findFolder(GlobalState.getInt(1360)).getExistingIds();
        for (int i = 0; i < ids.size(); i++) {
            if (StringUtil.sameText(id, (String) ids.elementAt(i))) return i;
        }
        return -1;
    }


    public static final int toAbsolutePosition(int value) {
        // A page spans twice pageSize rows, so with pageSize 10, page 3 and value 5 the result is
        // 2 * 20 + 5 = 45.
        return ((currentPage - 1) * (pageSize << 1)) + value;
    }


    public static int takeErrorCode() {
        if (hasError) {
            hasError = false;
            // Reading the error clears it, so a second call returns 0; a flagged error with no
            // stored code gives 43.
            return errorCode != null ? errorCode.intValue() : 43;
        }
        return 0;
    }

    /**
     * Copies the open state and flag 64 of each modified item in source onto the item with the
     * same id in target, then the enabled ids and filter settings.
     */
    private static void mergeState(ItemRecord target, ItemRecord source) {
        Vector ownIds = target.getExistingIds();
        Vector incomingIds = source.getExistingIds();
        for (int i = 0; i < ownIds.size(); i++) {
            String ownId = (String) ownIds.elementAt(i);
            for (int j = 0; j < incomingIds.size(); j++) {
                String incomingId = (String) incomingIds.elementAt(j);
                if (!StringUtil.sameText(incomingId, ownId)) continue;
                Folder sourceItem = source.getItem(incomingId);
                Folder targetItem = target.getItem(ownId);
                if (sourceItem.modified) {
                    // Flag 4 is stored as the inverse of isOpen on the source item.
                    targetItem.setFlag(4, !sourceItem.isOpen());
                    targetItem.setFlag(64, sourceItem.hasFlag(64));
                    target.put(incomingId, targetItem);
                }
            }
        }
        if (source.enabledIds != null) {
            Vector wasEnabled = source.enabledIds;
            for (int i = 0; i < wasEnabled.size(); i++) {
                String id = (String) wasEnabled.elementAt(i);
                target.enable(id);
            }
        }
        target.filtered = source.filtered;
        target.filteredItems = source.filteredItems;
    }

    /**
     * Adds every item of source to target under its own id.
     */
    private static void copyKeys(ItemRecord target, ItemRecord source) {
        Vector srcIds = source.getExistingIds();
        for (int i = 0; i < srcIds.size(); i++) {
            String id = (String) srcIds.elementAt(i);
            target.put(id, source.getItem(id));
        }
    }

    // CommandDispatcher.openFolder: the folder about to be shown (its message ids); paging starts at its first page.
    public static final void select(Vector ids) {
        // A null list counts as zero items.
        itemCount = TextUtils.sizeOrZero(ids);
        currentPage = 1;
        lastIndex = 0;
        selectedId = null;
        changed = true;
    }

    public static void setMessageCount(int count) {
        PagingController.messageCount = count;
    }

    public static void handleTask(Flags task) {
        processTask(task);
    }


    private static ItemRecord findPage(int nodeId, Object tree, Flags task) {
        // A fresh task starts from an empty record instead of searching the tree.
        if (task.fresh) return new ItemRecord();
        // Slot 8 of the tree holds the node list; the node whose slot 0 equals nodeId is used, and
        // when none matches the record is built from null.
        Vector items = (Vector) StringUtil.getObject(tree, 8);
        Object existing = null;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            int id = StringUtil.getInt(item, 0);
            if (id == nodeId) {
                existing = item;
                break;
            }
        }
        return new ItemRecord(existing);
    }


    private static void processTask(Flags task) {
        try {
            Session session = GlobalState.getSession();
            // A fresh task does not use the stored folder id and looks up folder -1.
            int savedId = !task.fresh ? GlobalState.getInt(1360) : -1;
            ItemRecord shown = session.findFolder(savedId);
            GlobalState.setText(1224, selectedId);

            ItemRecord active = null;
            // Only kind 2 tasks change state here; any other kind just ends by clearing
            // pendingTask.
            if (task.kind == 2) {
                Object[] args = task.values;

                // Slots 3 and 5 of the task's arguments hold the trees before and after the
                // current page.
                Object beforeTree = args[3];
                Object afterTree = args[5];

                ItemRecord beforePage = findPage(savedId, beforeTree, task);
                ItemRecord afterPage = findPage(savedId, afterTree, task);

                if (task.fresh) {
                    beforePage.loadFrom((Vector) beforeTree);
                    afterPage.loadFrom((Vector) afterTree);
                } else {
                    beforePage.updateFromVector(beforeTree);
                    afterPage.updateFromVector(afterTree);
                }

                // Both records take the open and flag state of the folder now shown, so user
                // changes survive the page switch.
                mergeState(beforePage, shown);
                mergeState(afterPage, shown);

                if (task.backward) {
                    PagingController.currentPage--;
                    active = beforePage;
                    // The record in the paging direction becomes active and also takes the items
                    // of the other record.
                    copyKeys(active, afterPage);
                } else {
                    // After a new selection the first forward load stays on page 1 instead of
                    // advancing.
                    if (!PagingController.changed) PagingController.currentPage++;
                    active = afterPage;
                    copyKeys(active, beforePage);
                }

                if (PagingController.changed) PagingController.changed = false;

                // The counts now follow the active record, which feeds pageCount and scroll info
                // in selectItem.
                PagingController.messageCount = active.count;
                PagingController.itemCount = active.getExistingIds().size();

                session.replaceFolder(active);
                GlobalState.setFlag(1400, task.backward);
                hasError = true;
                GlobalState.setInt(1360, active.typeCode);
                if (task.fresh) active.name = GlobalState.getText(837);
                // The filter is refreshed only when the first page is shown.
                if (PagingController.currentPage == 1) active.refreshFiltered();
            }
        } catch (Throwable exception) {
            // Any failure while building the page is reported as the code handleError gives for
            // 799.
            errorCode = new Integer(CommandDispatcher.handleError(799));
            hasError = true;
        }
        // Runs after success or a caught failure, so the next selectItem at an edge can queue a
        // new task.
        pendingTask = null;
    }

    public static void cancelTask() {
        if (pendingTask != null) pendingTask.setState(3);
    }

    private static void fillState(Object[] args) {
        Session session = GlobalState.getSession();
        int nodeId = GlobalState.getInt(1360);
        ItemRecord record = session.findFolder(nodeId);
        // Slot 1 holds the stored folder id and slot 2 that folder's ids; slots 3 to 5 stay null
        // here.
        args[1] = new Integer(nodeId);
        args[2] = record.getExistingIds();
    }

    private static Object[] createArgs(Flags task) {
        Object[] args = new Object[6];
        args[0] = task;
        // The task and its argument array point at each other, so runTask and processTask can
        // reach the arguments through pendingTask.
        task.values = args;
        fillState(args);
        return args;
    }

    public static boolean consumeRequested() {
        requested = false;
        // Always returns false, whatever the flag held.
        return false;
    }

    public static boolean isRequested() {
        return requested;
    }

    public static final void reset() {
        if (pendingTask != null) pendingTask.setState(3);
        pendingTask = new Flags();
        pendingTask.backward = false;
        pendingTask.dirty = true;
        pending = false;
        currentPage = 1;
        changed = true;
        // Starts again from page 1 without the fresh flag, unlike restart.
        new Command2(37, createArgs(pendingTask));
    }

    public static final void startLoading() {
        if (pendingTask != null) pendingTask.setState(3);
        pendingTask = new Flags();
        pendingTask.backward = false;
        pendingTask.dirty = true;
        requested = true;
        // Queues a load of the current page without changing currentPage or changed.
        new Command2(37, createArgs(pendingTask));
    }

    public static final void restart() {
        if (pendingTask != null) pendingTask.setState(3);
        pendingTask = new Flags();
        pendingTask.backward = false;
        pendingTask.dirty = true;
        pending = true;
        // A fresh task makes processTask build new records from the raw trees instead of updating
        // records it finds there.
        pendingTask.fresh = true;
        currentPage = 1;
        changed = true;
        new Command2(37, createArgs(pendingTask));
    }


    public static final int selectItem(String id) {
        if (!TextUtils.isNotEmpty(id)) return 0;
        boolean backward = false;
        boolean forward = false;
        int index = indexOf(id);
        if (index == lastIndex) return 0;
        ScrollMenu window = WindowManager.topWindow();
        Vector items = window.items;
        // Pages are rounded up, so 45 items with pageSize 10 give 45 / 20 = 2 plus one for the
        // remainder, 3 pages.
        int pageCount = messageCount % (pageSize << 1) == 0 ? messageCount / (pageSize << 1) : messageCount / (pageSize << 1) + 1;
        window.setScrollInfo(messageCount, toAbsolutePosition(index));
        Action.redrawPending = true;
        // Backward only from the first row of a page after page 1.
        if (index == 0 && PagingController.currentPage > 1) {
            backward = true;
        } else if (PagingController.currentPage < pageCount - 1 && index == items.size() - 2 && PagingController.currentPage == 1 || index == items.size() - 1) {
            forward = true;
        }
        lastIndex = index;
        PagingController.selectedId = id;
        if (!backward && !forward) return 0;
        // A task of kind 3 is dropped so a new one can take its place.
        if (pendingTask != null && pendingTask.kind == 3) pendingTask = null;
        // A task loading in the opposite direction is put into state 3.
        if (pendingTask != null && (pendingTask.backward && !backward || !pendingTask.backward && !forward)) {
            pendingTask.setState(3);
        }
        if (pendingTask == null || pendingTask.kind == 3) {
            loading = true;
            pendingTask = new Flags();
            // Tasks created after restart stay fresh until reset or clearPending clears pending.
            pendingTask.fresh = pending;
            pendingTask.backward = backward;
            new Command2(37, createArgs(pendingTask));
        }
        // Runs even when no new task was queued, so an existing task can still be processed here.
        return updateEdgeState(index);
    }

    private static int updateEdgeState(int index) {
        if (pendingTask == null) return 0;
        int result = 0;
        // Locks the task object so its state is read and changed by one thread at a time.
        synchronized (pendingTask) {
            Vector winItems = WindowManager.topWindow().items;
            boolean onFirst = false;
            boolean onLast = false;
            if (index == 0) {
                result = 41;
                onFirst = true;
            } else if (index == winItems.size() - (PagingController.currentPage == 1 ? 2 : 1)) {
                result = 41;
                onLast = true;
            }
            if (onFirst || onLast) {
                // At an edge a task of kind 1 or 2 is processed now; a kind 0 task is only marked
                // dirty.
                if (pendingTask.kind == 2 || pendingTask.kind == 1) processTask(pendingTask);
                else if (pendingTask.kind == 0) pendingTask.dirty = true;
            }
        }
        return result;
    }

    /**
     * Half the number of rows in a page; the code always pages by pageSize * 2.
     */
    public static int pageSize = 10;
    public static int currentPage = 1;
    public static int messageCount = 0;
    public static int itemCount = 0;

}
