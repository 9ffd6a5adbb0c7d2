package libs;

/**
 * Told by a BarState list when a row's swipe menu opens or closes
 * (BarState.setOnMenuStateChangeListener). The drawer list's listener (kind 17) holds no state and
 * takes no action on either.
 */
public class MenuStateListener {
    public final byte kind;

    public MenuStateListener(byte kind) {
        this.kind = kind;
    }

    /** The menu of the row at position opened. */
    public void onMenuOpen(int position) {
    }

    /** The menu of the row at position closed. */
    public void onMenuClose(int position) {
    }
}
