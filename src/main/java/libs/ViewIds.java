/*
 * Holds three mutable static integer fields with fixed initial values.
 */
package libs;

public abstract class ViewIds {
    public static int buttons = 0x7f020000;
    public static int drawer_interpolator = 0x7f020001;
    public static int pager_interpolator = 0x7f020002;
}
