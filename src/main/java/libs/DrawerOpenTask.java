package libs;

/**
 * Opens a path picked in the drawer (kind 1 a bookmark, kind 2 a history entry; ItemClickHandler2)
 * on a worker thread: a file is opened with its app, a folder in the current tab (GridUpdateTask
 * kind 1: Back returns to the folder left), both on the UI thread.
 */
public final class DrawerOpenTask implements Runnable {
    public final BrowseDrawerController host;
    public final boolean isFile;
    public final String path;
    public final byte kind;

    public DrawerOpenTask(BrowseDrawerController host, boolean isFile, String path, byte kind) {
        this.host = host;
        this.isFile = isFile;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!isFile) {
            host.activity.runOnUiThread(() -> new GridUpdateTask(host, host.activity.getCurrentGrid(), path, (byte) 1).run());
            return;
        }
        final FileEntry7 entry = FileEntry7.create(path, "", EncryptionChecker.get(path), false);
        host.activity.runOnUiThread(() -> host.openFileItem(host.activity.getCurrentGrid(), entry, 0));
    }
}
