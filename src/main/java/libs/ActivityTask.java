package libs;

import com.fenbemex.activities.BrowseActivity;

/**
 * Code 0 refreshes grids showing the argument path; any other code opens that path in the drawer.
 */
public final class ActivityTask implements Runnable {
    public final byte code;
    public final BrowseHandler owner;
    public final java.lang.String argument;

    public ActivityTask(BrowseHandler handler, java.lang.String text, byte version) {
        code = version;
        owner = handler;
        argument = text;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                final java.lang.String substring = argument;
                final BrowseHandler handler = owner;
                final BrowseActivity activity = handler.activity;
                for (final BrowseGridView browseGridView : activity.pager.getGrids()) {
                    // Busy adapters are skipped, and only the first matching grid is refreshed.
                    if (browseGridView.getIAdapter() != null && !browseGridView.getIAdapter().busy && VolumeRegistry.isSamePath(
                            browseGridView.getIAdapter().path, substring)) {
                        if (browseGridView.getIAdapter() != null) {
                            browseGridView.getIAdapter().setNeedsRefresh(true);
                            browseGridView.setEmpty(browseGridView.getCount() == 0);
                        }
                        BrowseDrawerController controller = activity.drawer;
                        if (controller != null) {
                            controller.refresh(browseGridView, true);
                            break;
                        }
                        break;
                    }
                }
                return;
            default:
                owner.activity.drawerController.openPath(argument);
        }
    }
}
