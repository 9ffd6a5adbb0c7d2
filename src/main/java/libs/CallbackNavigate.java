package libs;

/**
 * Lists a new tab's folder (BrowseDrawerController.navigatePath) and scrolls to path, an entry of
 * it, at once or, for a tab added in the background, once the grid is ready.
 */
public final class CallbackNavigate implements Runnable {
    public final BrowseDrawerController controller;
    public final BrowseGridView holder;
    public final String path;
    public final byte kind;

    public CallbackNavigate(BrowseDrawerController controller, BrowseGridView holder, String path, byte kind) {
        this.controller = controller;
        this.holder = holder;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The new tab lists its own folder again and scrolls to path, an entry of it (openPath opens another folder).
        controller.removeCachedTab(holder.getIAdapter().path);
        controller.navigateTo(holder, holder.getIAdapter().path, holder.getIAdapter().pendingPath, false, path);
    }
}
