/*
 * Forwards copy progress events for one source file to an ActionNames host and tracks an
 * ArchiveJob's counts and cancellation. onFileExists records the host's decision in lastResult.
 * onProgressDone later passes that value to ActionNames.finishTask together with the resolved
 * target file.
 */
package libs;

import com.fenbemex.ProgressListener;

public final class CopyTaskListener extends ProgressListener {

    public final ActionNames taskHost;
    public final FileEntry7 sourceFile;
    public final ArchiveJob taskState;
    public final AbstractFileSystem targetResolver;
    public final int taskId;

    /**
     * Stays 0 when no conflict was reported before the copy finished.
     */
    public int lastResult;
    public FileEntry7 resultFile;

    public CopyTaskListener(ActionNames taskHost, FileEntry7 sourceFile, ArchiveJob taskState, AbstractFileSystem targetResolver, int taskId) {
        this.taskHost = taskHost;
        this.sourceFile = sourceFile;
        this.taskState = taskState;
        this.targetResolver = targetResolver;
        this.taskId = taskId;
    }

    @Override
    public final int onFileExists(FileEntry7 fileEntry, java.lang.String path, PathHolder pathHolder) {
        lastResult = taskHost.handleExisting(sourceFile, path, taskState, pathHolder);
        return lastResult;
    }

    @Override
    public final void onProgress(long l, long l2) {
        // Cancellation is checked on every progress tick and aborts by throwing through
        // LongReducer.throwInterrupted rather than by returning.
        ArchiveJob taskState = this.taskState;
        if (taskState.isCancelled()) {
            LongReducer.throwInterrupted();
        } else {
            taskHost.updateProgress(l, taskState, false);
        }
    }

    @Override
    public final void onProgressDone(java.lang.String path, boolean dest) {
        resultFile = targetResolver.resolve(path);
        ActionNames.finishTask(taskId, taskState, lastResult, true);
        taskHost.onFileDone(resultFile);
    }

    @Override
    public final void onProgressPath(java.lang.String path, boolean dest) {
        // The item is counted before the cancellation check, so an item whose path arrives after
        // cancellation still adds to the count.
        ActionNames.countItem(taskState, dest);
        if (taskState.isCancelled()) {
            LongReducer.throwInterrupted();
        } else {
            taskState.currentName = path;
            taskHost.onCopied(path, taskState.label, taskState);
        }
    }
}
