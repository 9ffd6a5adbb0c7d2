/*
 * Refreshes every grid of the browse activity held by the listener. Each grid gets its drawer
 * prepared when a drawer exists, and its empty view is shown only when it has zero items. Nothing
 * happens when the host or its pager is null.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;

public final class BrowseGridRefresher implements Runnable {
    public final ListenerHolder listener;

    public BrowseGridRefresher(ListenerHolder listenerVar) {
        this.listener = listenerVar;
    }

    @Override
    public final void run() {
        // The host is cast directly, so it must be a BrowseActivity or null; any other type throws
        // ClassCastException.
        BrowseActivity browseActivity = (BrowseActivity) this.listener.host;
        if (browseActivity != null && browseActivity.getPager() != null) {
            for (BrowseGridView browseGridView : browseActivity.getPager().getGrids()) {
                BrowseDrawerController browseDrawerController = browseActivity.drawer;
                if (browseDrawerController != null) {
                    browseDrawerController.prepareDrawer(browseGridView);
                }
                browseGridView.setEmptyVisible(browseGridView.getCount() == 0);
            }
        }
    }
}
