/*
 * Runs one of three browse actions against a BrowseActivity, chosen by the action byte. Code 0
 * starts a browse thread for the path. Code 1 opens the path in the drawer, or only refreshes the
 * grid while the cache manager reports that path busy. Any other code drops the path's cached tab,
 * sets the grid's path and navigates the drawer there.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

public final class BrowseTask5 implements Runnable {
   public final byte action;
   public final BrowseActivity activity;
   public final BrowseGridView item;
   public final java.lang.String path;

   public BrowseTask5(BrowseActivity activity, BrowseGridView item, java.lang.String path, byte action) {
      this.action = action;
      this.activity = activity;
      this.item = item;
      this.path = path;
   }

   @Override
   public final void run() {
      ThreadGroup group;
      switch(this.action) {
      case 0:
         group = BrowseActivity.browseThreads;
         this.activity.startBrowseThread(this.item, this.path);
         break;
      case 1:
         group = BrowseActivity.browseThreads;
         // A busy path is not reopened; the grid is redrawn instead.
         if(!AppImpl.cacheManager.isBusy(this.path, true)) {
            this.activity.drawer.openPath(this.item, this.path);
         } else {
            this.activity.drawer.refreshGrid(this.item, true);
         }
         break;
      default:
         group = BrowseActivity.browseThreads;
         BrowseDrawerController controller = this.activity.drawer;
         java.lang.String currentPath = this.path;
         controller.removeCachedTab(currentPath);
         BrowseGridView view = this.item;
         view.setPath(currentPath);
         controller.navigateTo(view, currentPath, null, false, null);
      }

   }
}
