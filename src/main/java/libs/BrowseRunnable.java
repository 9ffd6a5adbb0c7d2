/*
 * Runs a share of a set of selected file entries from a browse screen, either directly or by
 * handing itself off to a worker thread. A task built with mode 0 does no sharing itself: it
 * starts a WorkerThread on a copy of itself with mode 1. Any other mode calls the activity's
 * shareSet with the same selection and file on the current thread. The selection set and activity
 * are passed by reference, so the copy shares them with the first task.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;

import java.util.LinkedHashSet;

public final class BrowseRunnable implements Runnable {
    /**
     * Chooses the branch in run: 0 starts the worker-thread copy and returns, and every other
     * value, negatives included, shares at once.
     */
    public final byte mode;
    public final BrowseActivity activity;
    public final LinkedHashSet<FileEntry7> selection;
    public final FileEntry7 file;

    /**
     * The mode byte comes last here even though it is the first field set, so a call site lists
     * activity, selection, file and then mode.
     */
    public BrowseRunnable(BrowseActivity browseActivity, LinkedHashSet<FileEntry7> linkedHashSet, FileEntry7 fileEntry7, byte b) {
        this.mode = b;
        this.activity = browseActivity;
        this.selection = linkedHashSet;
        this.file = fileEntry7;
    }

    @Override
    public final void run() {
        FileEntry7 fileEntry7 = this.file;
        switch (this.mode) {
            case (byte) 0: {
                ThreadGroup group = BrowseActivity.browseThreads;
                // Re-run this task in mode 1 on a worker thread
                new WorkerThread(new BrowseRunnable(this.activity, this.selection, fileEntry7, (byte) 1)).start();
                return;
            }
            // Reached by the mode 1 copy started in case 0, or by any task built with a non-zero
            // mode, which then shares on the caller's own thread.
            default: {
                ThreadGroup group = BrowseActivity.browseThreads;
                // The selection and the single file go to shareSet together; the call happens only
                // here, so a mode 0 task leads to exactly one shareSet, made by its copy.
                this.activity.shareSet(this.selection, fileEntry7);
                return;
            }
        }
    }
}
