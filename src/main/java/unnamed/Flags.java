package unnamed;

/**
 * State of one mail-page fetch that PagingController shares with the Command2 worker (kind 37, PageFetcher):
 * kind 0 loading, 1 failed, 2 ready, 3 cancelled; values = the worker's args ([3]/[5] JSON trees of the pages
 * before/after, [4] Integer error code); fresh = a new list (search), backward = the page before is wanted,
 * dirty = hand the result to PagingController as soon as it is ready.
 */
public final class Flags
{
    public int kind;
    public Object[] values;
    public boolean fresh;
    public boolean backward;
    public boolean dirty;

    public final synchronized void setState(int kind)
    {
        this.kind = kind;
    }
}
