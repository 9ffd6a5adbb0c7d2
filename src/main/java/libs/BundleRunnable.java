/*
 * Carries everything needed to configure and start one archive job, so the work can run later on
 * whichever thread executes it. run hands the task id, key, timestamp, file system, source,
 * settings and properties to the app's cache manager, then starts the task.
 */
package libs;

import com.fenbemex.AppImpl;

import java.util.Properties;

public final class BundleRunnable implements Runnable {
    public final AbstractFileSystem options;
    public final Properties properties;
    public final ConnectionSettings listener;
    public final String key;
    public final long timestamp;
    public final ArchiveJob task;
    public final String source;

    public BundleRunnable(ArchiveJob task, String key, long timestamp, AbstractFileSystem fileSystem, String source, ConnectionSettings settings, Properties properties) {
        this.task = task;
        this.key = key;
        this.timestamp = timestamp;
        this.options = fileSystem;
        this.source = source;
        this.listener = settings;
        this.properties = properties;
    }

    /**
     * Sets where and how the task works, then starts it. If setTarget throws, the task is never
     * started.
     */
    public final void run() {
        // The two null arguments are passed as is; only the values held in these fields are
        // supplied.
        AppImpl.cacheManager.setTarget(this.task.id, this.key, this.timestamp, this.options, this.source, this.listener, null, this.properties, null);
        AppImpl.cacheManager.startTask(this.task);
    }
}
