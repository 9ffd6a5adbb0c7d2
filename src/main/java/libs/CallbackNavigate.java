package libs;

/**
 * Opens a path in a grid once the grid is ready, e.g. in a tab that was just added in the
 * background.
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
        controller.openPath(holder, path);
    }
}
