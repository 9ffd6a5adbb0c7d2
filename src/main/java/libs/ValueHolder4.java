package libs;

/**
 * One page that a MiViewPager holds: the adapter's object for it, its position, its width as a
 * fraction of the pager's and its left edge in the same unit. scrolling marks a page that a long
 * jump passes, so it is kept until the scroll ends.
 */
public final class ValueHolder4 {
    public Object object;
    public int position;
    public boolean scrolling;
    public float widthFactor;
    public float offset;
}
