package libs;

/**
 * The browse pager's page listener (MiPager.pageListener): the controller that a page pressed while
 * the layout changed is handed to once it settled (DispatchRunnable kind 1).
 */
public final class BrowsePageListener {
    public final BrowseDrawerController controller;

    public BrowsePageListener(BrowseDrawerController controller) {
        this.controller = controller;
    }
}
