/*
 * Wraps another Action under an offset, copying its owner, title and checked state and forwarding
 * removal and title checks to it.
 */
package unnamed;

public final class WrappedItem extends Action {

    private Action wrapped;
    private int offset;

    public WrappedItem(final Action src, final int offset) {
        super(src.owner);
        this.offset = offset;

        this.wrapped = src;
        this.setTitle(src.title);
        checked = src.checked;
    }

    public WrappedItem() {
        super(null);
        this.wrapped = null;
    }

    /**
     * Forwarding needs the wrapping constructor, because the no-argument one leaves wrapped null.
     */
    public final int checkRemoval() {
        return wrapped.checkRemoval();
    }

    public final int checkTitle(String text) {
        return wrapped.checkTitle(text);
    }

    /**
     * Whether groups are checked or unchecked depends on the state before super.toggle() runs.
     */
    public final int toggle() {
        if (this.checked) {
            ContactRoster.uncheckGroups(title);
        } else {
            ContactRoster.checkGroups(title);
        }
        return super.toggle();
    }

    public final boolean isExpandable() {
        // False only for offsets from -4 to -1.
        return !(offset < 0 && offset >= -4);
    }

    public final int getKind() {
        // For example, offset -2 gives 0x7EFFFE.
        return 0x7F0000 + offset;
    }

}
