/*
 * Smoothly scrolls one of a MiTabBar's horizontal scrollers to target's left edge. Kind 0 chooses
 * the tab scroller, and every other kind chooses the breadcrumb scroller.
 */
package libs;

import android.widget.HorizontalScrollView;

import com.fenbemex.widgets.MiTabBar;

public final class TabScrollRunnable implements Runnable {
   public final byte kind;
   public final MiTabBar tabBar;
   public final android.view.View target;

   public TabScrollRunnable(MiTabBar tabBar, android.view.View target, byte kind) {
      this.kind = kind;
      this.tabBar = tabBar;
      this.target = target;
   }

   @Override
   public final void run() {
      byte b = this.kind;
      android.view.View target = this.target;
      MiTabBar tabBar = this.tabBar;
      switch (b) {
         case 0: {
            int state = MiTabBar.STATE;
            HorizontalScrollView tabScroller = tabBar.tabScroller;
            // A null scroller is skipped and nothing happens; otherwise only the horizontal
            // position changes, with y kept at 0.
            if (tabScroller != null) {
               tabScroller.smoothScrollTo(target.getLeft(), 0);
            }
            return;
         }
         default: {
            int state = MiTabBar.STATE;
            HorizontalScrollView breadcrumbScroller = tabBar.breadcrumbScroller;
            if (breadcrumbScroller != null) {
               breadcrumbScroller.smoothScrollTo(target.getLeft(), 0);
            }
            return;
         }
      }
   }
}
