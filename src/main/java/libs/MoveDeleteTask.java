package libs;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The selection menu's "move up and delete" (under TaskRunner's waiting dialog): the contents of
 * each selected folder move up into the folder's parent, then the emptied folder is deleted. A
 * selected file moves up itself. The tabs showing the folder are refreshed when done.
 */
public final class MoveDeleteTask implements ResultListener {
    public final BrowseDrawerController host;
    public final LinkedHashSet entries;
    public final String path;
    public final BrowseGridView grid;
    public final int tabCount;

    public MoveDeleteTask(BrowseDrawerController host, LinkedHashSet entries, String path, BrowseGridView grid, int tabCount) {
        this.host = host;
        this.entries = entries;
        this.path = path;
        this.grid = grid;
        this.tabCount = tabCount;
    }

    @Override
    public final void onResult(ByteProgressListener listener) {
        try {
            for (Object item : entries) {
                if (TaskRunner.isCancelled()) {
                    break;
                }
                FileEntry7 entry = (FileEntry7) item;
                AbstractFileSystem fileSystem = entry.getFileSystem();
                if (!entry.isDirectory) {
                    String parent = StringUtils2.getParentPath(entry.getParentPath());
                    fileSystem.moveTo(entry, StringUtils2.joinPath(parent, entry.getName()), listener);
                    continue;
                }
                String parent = entry.getParentPath();
                for (Object child : new ArrayList(fileSystem.listChildren(entry.path))) {
                    FileEntry7 childEntry = (FileEntry7) child;
                    fileSystem.moveTo(childEntry, StringUtils2.joinPath(parent, childEntry.getName()), listener);
                }
                fileSystem.deleteEntry(entry, 0, listener, false);
            }
        } catch (Throwable e) {
            AppLogger.errorTagged("MOVE_UP", StringUtils2.getStackTrace(e));
            ToastUtils.showError(StringUtils2.describe(e));
        }
        host.activity.runOnUiThread(() -> {
            host.resetGridSelection(false);
            host.refreshMatching(path, false);
        });
    }
}
