/*
 * Restores a browse tab's state in two steps chosen by mode: mode 0 finds the current grid and
 * reposts itself there as mode 1, and any other mode calls restoreTabState with the stored index
 * and map.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;

import java.util.Map;

public final class BrowseTask implements Runnable {
   public final byte mode;
   public final BrowseActivity activity;
   public final int index;
   public final Map map;

   public BrowseTask(BrowseActivity activity, int index, Map map, byte mode) {
      this.mode = mode;
      this.activity = activity;
      this.index = index;
      this.map = map;
   }

   @Override
   public final void run() {
      byte mode = this.mode;
      Map map = this.map;
      int index = this.index;
      BrowseActivity activity = this.activity;
      switch (mode) {
         case 0:
            BrowseGridView gridView = activity.getCurrentGrid();
            // With no current grid, nothing is posted and the tab state is never restored.
            if (gridView != null) {
               // Posts the restoring step after a short delay.
               gridView.postDelayed(new BrowseTask(activity, index, map, (byte)1), 100L);
            }
            break;
         default:
            activity.restoreTabState(index, map);
      }

   }
}
