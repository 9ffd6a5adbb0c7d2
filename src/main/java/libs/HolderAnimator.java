package libs;

/**
 * Moves a list item's view from where it was laid out before a change to where it is laid out
 * after it. callback is the list's bridge, whose list takes the item back once its change ends.
 * animateChange answers whether an animation was started that the list has to run.
 */
public abstract class HolderAnimator {
    public ViewBridge callback;

    public abstract boolean animateChange(ViewHolder holder, RequestSlot pre, RequestSlot post);
}
