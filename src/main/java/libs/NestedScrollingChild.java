/*
 * Declares two calls: ask whether nested scrolling is enabled, and stop any nested scroll.
 */
package libs;

public interface NestedScrollingChild {
    boolean isNestedScrollingEnabled();
   void stopNestedScroll();
}
