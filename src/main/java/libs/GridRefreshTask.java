package libs;

/**
 * Posted after a grid's view mode changed: lays the grid out again for its new style.
 */
public final class GridRefreshTask implements Runnable {
    public final BrowseDrawerController controller;
    public final BrowseGridView holder;
    public final byte kind;

    public GridRefreshTask(BrowseDrawerController controller, BrowseGridView holder, byte kind) {
        this.controller = controller;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        controller.layoutAdapter(holder, true, null);
    }
}
