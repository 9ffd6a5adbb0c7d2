package libs;

/**
 * Opens a grid item once access to it has been granted.
 */
public final class CallbackOpen implements Runnable {
    public final BrowseDrawerController controller;
    public final BrowseGridView holder;
    public final FileEntry7 entry;
    public final int position;

    public CallbackOpen(BrowseDrawerController controller, BrowseGridView holder, FileEntry7 entry, int position) {
        this.controller = controller;
        this.holder = holder;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public void run() {
        controller.openFileItem(holder, entry, position);
    }
}
