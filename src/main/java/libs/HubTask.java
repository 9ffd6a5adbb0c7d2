package libs;

/**
 * The "enter path" dialog's job (ClickAction kind 3 of the drawer controller, twin of
 * BarDialogListener kind 8): started on a worker thread once the typed path was normalized and a
 * missing local folder created; on the UI thread the path is added to the bookmarks when asked
 * and opened in the current tab (GridUpdateTask kind 1: Back returns to the folder it was typed in).
 */
public final class HubTask implements Runnable {
    public final BrowseDrawerController hub;
    public final String path;
    public final boolean addBookmark;
    public final byte kind;

    public HubTask(BrowseDrawerController hub, String path, boolean addBookmark, byte kind) {
        this.hub = hub;
        this.path = path;
        this.addBookmark = addBookmark;
        this.kind = kind;
    }

    @Override
    public void run() {
        hub.activity.runOnUiThread(() -> {
            if (addBookmark) {
                hub.addStorageBookmark(path, 0, null);
            }
            new GridUpdateTask(hub, hub.activity.getCurrentGrid(), path, (byte) 1).run();
        });
    }
}
