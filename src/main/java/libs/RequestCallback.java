/*
 * Adapts an open action to a varargs predicate: test ignores its arguments, opens the stored grid
 * item and always reports true.
 */
package libs;

public final class RequestCallback implements VarargsPredicate {
    public final BrowseDrawerController owner;
    public final BrowseGridView request;
    public final FileEntry7 payload;
    public final int index;

    public RequestCallback(BrowseDrawerController controller, BrowseGridView gridView, FileEntry7 entry, int i) {
        this.owner = controller;
        this.request = gridView;
        this.payload = entry;
        this.index = i;
    }

    @Override
    public final boolean test(java.lang.Object[] objArr) {
        this.owner.openFileItem(this.request, this.payload, this.index);
        return true;
    }
}
