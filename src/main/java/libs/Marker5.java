package libs;

/**
 * Told when a scroll view (MiScrollView, or the MiHorizontalScrollView linked to it) scrolls:
 * the new and the old scroll position.
 */
public interface Marker5 {
    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
