/*
 * Creates a new folder in the background after a prompt returns, then hands the result to the UI
 * thread. The progress argument is not used. The folder is created through the cache manager with
 * a localized default name and a cancel token, registered with the media state tracker, and
 * followed by a FolderCreatedTask posted on the activity's UI thread. A null folder, a
 * cancellation or any other failure is logged under HUB/NEW and shown as a "failed" toast.
 */
package libs;

import android.view.View;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.util.LinkedHashSet;

public final class NewFolderCallback implements ResultListener {
    public final BrowseDrawerController owner;
    public final String name;
    public final View view;
    public final LinkedHashSet set;
    public final CheckGroup listener;
    public final boolean append;

    public NewFolderCallback(BrowseDrawerController owner, String name, View view, LinkedHashSet set, CheckGroup listener, boolean append) {
        this.owner = owner;
        this.name = name;
        this.view = view;
        this.set = set;
        this.listener = listener;
        this.append = append;
    }

    @Override
    public final void onResult(ByteProgressListener progress) {
        String name = this.name;
        View view = this.view;
        LinkedHashSet set = this.set;
        CheckGroup listener = this.listener;
        boolean append = this.append;
        BrowseDrawerController owner = this.owner;
        // This throws at once if the owner is null, before any folder is created.
        owner.getClass();
        try {
            ArchiveJob cancelToken = ActionNames.newCancelToken();
            FileEntry7 newFolder = AppImpl.cacheManager.createFolder(name, LocaleHelper.getString(R.string.new_folder_name), false, 755, cancelToken);
            // The token is finished right after the create call, whether or not a folder came
            // back.
            cancelToken.finish();
            if (newFolder != null) {
                FileStateTracker.addMediaInternal(newFolder, false, false, false);

                String path = newFolder.path;
                AbstractFileSystem fs = newFolder.getFileSystem();

                // A cancellation noticed after creation leaves the new folder on disk but skips
                // the UI update and shows the failure toast.
                if (TaskRunner.isCancelled()) {
                    throw new InterruptedException();
                }

                owner.activity.runOnUiThread(new FolderCreatedTask(owner, view, set, fs, path, listener, append));
                return;
            }
            // A null result is turned into an exception so that it shares the logging and toast
            // path below.
            throw new NullPointerException("New folder failed!");
        } catch (Throwable th) {
            AppLogger.errorFormat("HUB", "NEW", StringUtils2.describe(th));
            ToastUtils.show(R.string.failed);
        }
    }
}
