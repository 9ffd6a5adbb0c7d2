package libs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import java.util.Properties;

/**
 * Starts a queued file-operation job (BrowseDrawerController.executeTask and the dialogs it opens
 * for extract, encrypt, convert and sign): execute gives the job its destination and options and
 * hands it to the engine (AppImpl.cacheManager); process and handle do the same for a job known by
 * its id. activity and grid are the browse screen that asked; handler posts the steps that must
 * wait for the UI.
 */
public final class TaskExecutor {
    public final java.lang.Object activity;
    public final BrowseGridView grid;
    public final boolean flag;
    public final byte kind;
    public final java.lang.Object handler = new Handler(Looper.getMainLooper());
    /** The browse screen's controller (BrowseDrawerController) that the job's results go back to. */
    public final java.lang.Object owner;

    public TaskExecutor(Activity activity, BrowseGridView grid, boolean flag, byte kind) {
        this.activity = activity;
        this.grid = grid;
        this.flag = flag;
        this.kind = kind;
        this.owner = activity instanceof BrowseActivity ? ((BrowseActivity) activity).drawer : null;
    }

    /** Sets where the job works (path on fileSystem, empty for jobs without a destination) and starts it. */
    public final void execute(ArchiveJob job, String path, AbstractFileSystem fileSystem, Properties properties) {
        ActionNames engine = AppImpl.cacheManager;
        engine.setTarget(job.id, path, 0L, fileSystem, null, null, null, properties, null);
        engine.startTask(job);
    }

    /** Starts the queued job taskId; a key the user gave (an archive's or a cipher's) goes along as the option "key". */
    public final void process(int taskId, String path, AbstractFileSystem fileSystem, String key, Properties properties) {
        ArchiveJob job = AppImpl.cacheManager.findJob(taskId);
        if (job == null) {
            Logger3.error("ExecuteUtil", "Task does not exist!");
            return;
        }
        if (key != null) {
            if (properties == null) {
                properties = new Properties();
            }
            properties.put("key", key);
        }
        execute(job, path, fileSystem, properties);
    }

    /** Starts the queued job taskId with the options it was given. */
    public final void handle(int taskId, String path, AbstractFileSystem fileSystem, Properties properties) {
        process(taskId, path, fileSystem, null, properties);
    }
}
