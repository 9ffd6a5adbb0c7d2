package libs;

/**
 * Where a list item's view stood in one layout, before or after a change (the pre and post info
 * ViewInfoStore keeps per holder): its left and top edge.
 */
public final class RequestSlot {
    public int left;
    public int top;
}
