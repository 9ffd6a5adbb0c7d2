package libs;

/**
 * Told by a BrowseGridView of each scroll step, so the tab bar and toolbar can hide with the
 * content. Keeps the hidden offset and the drawer panel's velocity between steps, and settles the
 * bars back when scrolling stops.
 */
public interface ScrollSyncListener {

    /** One scroll step of scrollY pixels on grid; scrollUp and firstVisible as the grid saw them. */
    void onScroll(BrowseGridView grid, float scrollY, boolean scrollUp, boolean firstVisible);

    float getOffsetY();

    void setOffsetY(float offsetY);

    float getVelocityY();

    void setVelocityY(float velocityY);

    /** Settles the bars shortly after the last call. */
    void scheduleSettle();

    /** Animates the bars back into view and clears the offset and velocity. */
    void settle();

    boolean isScrollLocked();
}
