package libs;

import com.fenbemex.activities.BrowseActivity;

import java.util.Properties;

/**
 * Starts a queued copy, move or create job (BrowseDrawerController.executeTask, actions 1, 2 and 5)
 * on a worker thread, since giving it a destination may open that folder's file system. A job
 * that cannot start is reported on the browse screen.
 */
public final class CopyTaskRunnable implements Runnable {
    public final TaskExecutor executor;
    public final ArchiveJob job;
    public final BrowseActivity owner;
    public final Properties properties;
    public final String path;
    public final AbstractFileSystem fileSystem;

    public CopyTaskRunnable(TaskExecutor executor, ArchiveJob job, BrowseActivity owner, Properties properties, String path,
            AbstractFileSystem fileSystem) {
        this.executor = executor;
        this.job = job;
        this.owner = owner;
        this.properties = properties;
        this.path = path;
        this.fileSystem = fileSystem;
    }

    @Override
    public final void run() {
        try {
            executor.execute(job, path, fileSystem, properties);
        } catch (Throwable e) {
            Logger3.error("ExecuteUtil", StringUtils.stackTrace(e));
            owner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(owner, com.fenbemex.beta.R.string.failed, 0, false);
                }
            });
        }
    }
}
