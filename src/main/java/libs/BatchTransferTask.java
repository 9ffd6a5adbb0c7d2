/*
 * Runs on a worker as a ResultListener. For each selected entry that is a directory, or whose
 * attributes equal 262144, it moves every child into folderPath under a name made unique there,
 * then deletes the emptied source and updates DeviceInfo; other entries are passed over. Each
 * moved child is posted to the UI thread through a TaskDispatcher with its old and new entry. When
 * the set is done the grid is refreshed and a ViewTask carrying requestId is posted. Any failure
 * or cancellation ends the batch at once, keeps earlier moves, and posts the error text through a
 * DuplicateScanTask.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class BatchTransferTask implements ResultListener {
    public final BrowseDrawerController hub;
    /**
     * Iterated in insertion order; every element must be a FileEntry7, or the cast throws into the
     * same catch as any other failure.
     */
    public final LinkedHashSet selected;
    public final String folderPath;
    public final BrowseGridView grid;
    public final int requestId;

    public BatchTransferTask(BrowseDrawerController hub, LinkedHashSet selected, String folderPath, BrowseGridView grid, int requestId) {
        this.hub = hub;
        this.selected = selected;
        this.folderPath = folderPath;
        this.grid = grid;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(ByteProgressListener byteProgressListener) {
        LinkedHashSet linkedHashSet = this.selected;
        String str = this.folderPath;
        BrowseGridView browseGridView = this.grid;
        int i = this.requestId;
        BrowseDrawerController browseDrawerController = this.hub;
        Activity activity = browseDrawerController.activity;
        try {
            for (Object entry : linkedHashSet) {
                FileEntry7 fileEntry7 = (FileEntry7) entry;
                // Cancellation is checked before each entry and again before each child, so a stop
                // lands between single moves; the InterruptedException then takes the normal error
                // path.
                if (TaskRunner.isCancelled()) {
                    throw new InterruptedException();
                }
                if (fileEntry7.isDirectory() || fileEntry7.attributes == 262144L) {
                    for (Object child : AppUtils3.listChildren(fileEntry7.path)) {
                        FileEntry7 fileEntry72 = (FileEntry7) child;
                        if (TaskRunner.isCancelled()) {
                            throw new InterruptedException();
                        }
                        String targetPath = StringUtils2.joinPath(str, fileEntry72.getName());
                        // A fresh counter starting at 1 is made for each child, so numbering for a
                        // clashing name restarts per file.
                        String uniqueName = AppUtils3.uniqueName(fileEntry72.origin, targetPath, new AtomicInteger(1));
                        FileEntry7 moved = EncryptionChecker.get(fileEntry72.path).move(fileEntry72, uniqueName, null);
                        if (moved == null) {
                            throw new Exception(LocaleHelper.getString(R.string.failed) + " > " + fileEntry72.getName());
                        }
                        activity.runOnUiThread(new TaskDispatcher(fileEntry72, moved, (byte) 18));
                    }
                    if (!fileEntry7.delete(0)) {
                        throw new Exception(LocaleHelper.getString(R.string.failed) + " > " + fileEntry7.getName());
                    }
                    DeviceInfo.update(fileEntry7, fileEntry7.isDirectory());
                }
            }
            browseDrawerController.refreshGrid(browseGridView, false);
            activity.runOnUiThread(new ViewTask(browseDrawerController, i, (byte) 2));
        } catch (Throwable th) {
            String error = StringUtils2.errorText(th);
            AppLogger.errorFormat("HUB", "MLU", error);
            activity.runOnUiThread(new DuplicateScanTask(browseDrawerController, error, (byte) 0));
        }
    }
}
