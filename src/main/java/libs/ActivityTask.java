/*
 * Runnable that, for code 0, finds the first grid that is not loading and shows the given path,
 * marks its adapter for refresh, updates its empty view and asks the drawer to refresh it; any
 * other code opens the path through the activity host. The controller and path are fixed at
 * construction.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;

public final class ActivityTask implements Runnable {
    public final byte code;
    public final ActionBarController owner;
    public final java.lang.String argument;

    public ActivityTask(ActionBarController handler, java.lang.String text, byte version) {
        code = version;
        owner = handler;
        argument = text;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                final java.lang.String substring = argument;
                final ActionBarController handler = owner;
                final BrowseActivity activity = handler.activityHost.activity;
                for (final BrowseGridView browseGridView : activity.pager.getGrids()) {
                    // Grids that are still loading are skipped, and the loop stops at the first
                    // match whether or not a drawer exists.
                    if (browseGridView.getIAdapter() != null && !browseGridView.getIAdapter().loading && ItemUtils.samePath(
                            browseGridView.getIAdapter().path, substring)) {
                        if (browseGridView.getIAdapter() != null) {
                            browseGridView.getIAdapter().needsRefresh = true;
                            browseGridView.setEmptyVisible(browseGridView.getCount() == 0);
                        }
                        BrowseDrawerController controller = activity.drawer;
                        if (controller != null) {
                            controller.refreshGrid(browseGridView, true);
                            break;
                        }
                        break;
                    }
                }
                return;
            default:
                owner.activityHost.openPathOrNew(argument);
        }
    }
}
