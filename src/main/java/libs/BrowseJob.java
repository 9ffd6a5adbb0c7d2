package libs;

import com.fenbemex.AppImpl;

/**
 * Tab jobs of the menus, run under TaskRunner's waiting dialog (ActionBarController, where the
 * first commit called them ResultListener2, a name that stands for the installer callback
 * elsewhere). Kind 1 (log out / unmount): an encrypted volume is locked, the file system serving
 * the tab's folder is released and unregistered, and the tab goes to the home folder. Kind 2
 * (reset defaults): the folder's own sort (pid 2) and hidden-files (pid 3) records are deleted
 * and the tab reloaded.
 */
public final class BrowseJob implements ResultListener {
    public final BrowseDrawerController host;
    public final BrowseGridView grid;
    public final byte kind;

    public BrowseJob(BrowseDrawerController host, BrowseGridView grid, byte kind) {
        this.host = host;
        this.grid = grid;
        this.kind = kind;
    }

    @Override
    public final void onResult(ByteProgressListener listener) {
        String path = grid.getIAdapter().path;
        try {
            if (kind == 1) {
                // The file system logs out first (reset: a gocryptfs vault forgets its password, an
                // FTP server's sessions log out), and an EncFS volume forgets its key (unmount).
                AbstractFileSystem fs = EncryptionChecker.open(path, null, true, true);
                fs.reset(false);
                fs.unmount(false);
                EncryptionChecker.remove(path);
                host.activity.runOnUiThread(() -> host.openPath(grid, AppImpl.storage.getHomeFolder()));
                return;
            }
            UriDatabase database = AppImpl.zipHelper;
            database.removeUri(UriDatabase.normalizeUri(2, path), 2, false);
            database.removeUri(UriDatabase.normalizeUri(3, path), 3, false);
            host.activity.runOnUiThread(() -> host.reload(grid));
        } catch (Throwable e) {
            AppLogger.errorTagged("BrowseJob", StringUtils2.getStackTrace(e));
            ToastUtils.showError(StringUtils2.describe(e));
        }
    }
}
