/*
 * In onResult, converts a set of selected FileEntry7 items and hands the converted set to the UI
 * thread. Each entry is handled by mode. Equal from and to modes re-prepare files through the
 * progress listener. A from-mode equal to the public-link mode creates or revokes a public link.
 * Any other mode passes the entry through. The root entry's replacement is tracked, so the refresh
 * task receives both the new set and the new root.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import exceptions.NotPossibleException;
import exceptions.NotSupportedException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SharedPathResolver implements ResultListener{
    public final boolean keepOriginal;
    public final boolean reload;
    public final boolean readOnly;
    public final boolean sorted;
    public final FileEntry7 root;
    public final HashSet selected;
    public final int fromMode;
    public final int toMode;
    public final BrowseDrawerController host;

        /**
         * The constructor only stores its arguments; all work happens in onResult.
         */
        public SharedPathResolver(BrowseDrawerController browseDrawerController, FileEntry7 rootEntry, HashSet selectedEntries, int fromMode, int toMode, boolean keepOriginal, boolean readOnly, boolean reload, boolean sorted) {
            this.host = browseDrawerController;
            this.root = rootEntry;
            this.selected = selectedEntries;
            this.fromMode = fromMode;
            this.toMode = toMode;
            this.keepOriginal = keepOriginal;
            this.readOnly = readOnly;
            this.reload = reload;
            this.sorted = sorted;
        }

        @Override
        public final void onResult(ByteProgressListener byteProgressListener) {
            HashSet hashSet = this.selected;
            boolean readOnly = this.readOnly;
            boolean reload = this.reload;
            boolean sorted = this.sorted;
            BrowseDrawerController browseDrawerController = this.host;
            Activity activity = browseDrawerController.activity;
            // publicLinkMode is the hash of the localized public_link string, so only a fromMode
            // equal to that hash takes the link branch.
            int publicLinkMode = StringUtils2.hashString(LocaleHelper.getString(R.string.public_link));
            // A HashSet collapses entries that are equal and does not keep order.
            HashSet result = new HashSet();
            try {
                Iterator it = hashSet.iterator();
                FileEntry7 root = this.root;
                FileEntry7 newRoot = root;
                int fromMode = this.fromMode;
                int toMode = this.toMode;
                boolean keepOriginal = this.keepOriginal;
                while (it.hasNext()) {
                    FileEntry7 create;
                    FileEntry7 entry = (FileEntry7) it.next();
                    if (fromMode == toMode) {
                        // The first directory aborts the whole batch, since the exception leaves
                        // the loop before anything is posted to RefreshTask2.
                        if (entry.isDirectory) {
                            throw new NotSupportedException(LocaleHelper.getString(R.string.not_supported));
                        }
                        create = SdFileSystem.toModel(entry.prepare(byteProgressListener));
                    } else if (fromMode == publicLinkMode) {
                        // An entry inside an archive aborts the batch in the same way.
                        if (entry.getFileSystem().isArchive()) {
                            throw new NotPossibleException("It's in archive!");
                        }
                        if (!keepOriginal) {
                            // Remove the public link and move on without collecting the entry
                            entry.getFileSystem().getDownloadUrl(entry, false);
                            entry.shared = new AtomicBoolean(false);
                            entry.sharedChanged = true;
                            if (TaskRunner.isCancelled()) {
                                throw new InterruptedException();
                            }
                            continue;
                        }
                        // With keepOriginal, the link is requested with true and turned into a
                        // download item. A null item aborts the batch before the entry is marked
                        // shared.
                        create = AppUtils3.toDownloadItem(entry.getFileSystem().getDownloadUrl(entry, true), entry.isDirectory);
                        if (create == null) {
                            throw new NullPointerException();
                        }
                        entry.shared = new AtomicBoolean(true);
                        entry.sharedChanged = true;
                    } else {
                        create = entry;
                    }
                    AppLogger.debugFormat("HUB", "SHARED_PATH", create.path);
                    // Only an entry whose path equals the root's path replaces newRoot. Revoked
                    // entries never reach this, so the old root stays for them.
                    if (root != null && entry.path.equals(root.path)) {
                        newRoot = create;
                    }
                    result.add(create);
                    // Cancellation is checked after each entry, and the InterruptedException goes
                    // to the same catch as real errors.
                    if (TaskRunner.isCancelled()) {
                        throw new InterruptedException();
                    }
                }
                // Posted only after every entry succeeded, with the unchanged settings plus result
                // and newRoot.
                activity.runOnUiThread(new RefreshTask2(browseDrawerController, readOnly, fromMode, publicLinkMode, keepOriginal, result, toMode, newRoot, reload, sorted));
            } catch (Throwable th) {
                // On failure nothing collected so far is delivered. The error is logged, and
                // TaskDispatcher is posted with the throwable and the byte 20.
                AppLogger.errorFormat("HUB", "NLH", StringUtils2.describeMessage(th));
                activity.runOnUiThread(new TaskDispatcher(browseDrawerController, th, (byte) 20));
            }
        }
    }
