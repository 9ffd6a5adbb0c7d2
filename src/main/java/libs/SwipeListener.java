package libs;

/**
 * Told by a BarState list when a row swipe starts and ends (BarState.setOnSwipeListener). The
 * drawer list's listener (kind 19) holds no state and takes no action on either.
 */
public class SwipeListener {
    public final byte kind;

    public SwipeListener(byte kind) {
        this.kind = kind;
    }

    /** A horizontal swipe began on the row at position. */
    public void onSwipeStart(int position) {
    }

    /** The swipe on the row at position ended. */
    public void onSwipeEnd(int position) {
    }
}
