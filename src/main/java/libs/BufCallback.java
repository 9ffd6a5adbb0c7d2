/*
 * Predicate callback that opens the stored grid view's path in the owner activity's drawer,
 * passing null as the second argument. It always answers false. test expects a non-empty argument
 * array whose first element is a String or null, because the cast on that element runs before the
 * drawer call.
 */
package libs;

public final class BufCallback implements VarargsPredicate {
    public final BrowseTouchListener owner;
    public final BrowseGridView target;

    public BufCallback(BrowseTouchListener browseTouchListener, BrowseGridView adapterHolder) {
        this.owner = browseTouchListener;
        this.target = adapterHolder;
    }

    @Override
    public final boolean test(java.lang.Object... objArr) {
        java.lang.String str = (java.lang.String) objArr[0];
        this.owner.activity.drawer.openPath(this.target, null);
        return false;
    }
}
