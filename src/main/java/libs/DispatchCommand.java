/*
 * Runs one of two actions on an untyped target, chosen by the mode byte. Mode 0 reads f[0] as a
 * path and navigates the drawer to that path's parent, passing the full path along, and returns
 * false. Any other mode reads f[0] as an Integer tab index, selects that tab, and returns true.
 */
package libs;

public final class DispatchCommand implements VarargsPredicate {
    public final byte mode;
    public final Object target;

    @Override
    public final boolean test(Object ... f) { switch (this.mode) {
        default: { ((BrowseDrawerController)this.target).selectTab((Integer)f[0], null); return true;}
        case 0: { BrowseTouchListener browseTouchListener = (BrowseTouchListener)this.target;  String string2 = (String)f[0];  browseTouchListener.activity.drawer.navigatePath(StringUtils2.getParentPath(string2), (boolean)false, (String)string2, (boolean)false, (boolean)false); return false;}
    }}

    public DispatchCommand(Object object, byte by) {

        this.mode = by;
        this.target = object;
    }
}
