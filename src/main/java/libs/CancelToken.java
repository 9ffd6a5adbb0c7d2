package libs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The state of one background task: its ids and kind, its progress, and whether it is queued,
 * running, paused, finished or cancelled. Worker code polls isCancelled between steps.
 */
public class CancelToken {

    public static final int NEW = 0;
    public static final int QUEUED = 1;
    public static final int RUNNING = 2;
    public static final int FINISHED = 3;
    public static final int CANCELLED = 4;

    public int id;
    public int parentId;
    public int groupId;
    public int type;
    public volatile int status;
    public volatile boolean paused;
    public boolean expanded;
    public int remaining;
    public int mode;
    public int action;
    public long offset;
    public long totalSize;
    public boolean showBytes;
    public String currentPath;
    public String progressLabel;
    public String basePath;
    public Set<String> excludedPaths;
    public Properties properties;
    public final LinkedHashSet items = new LinkedHashSet();
    public final ArrayList<CancelToken> children = new ArrayList<>();

    public boolean isCancelled() {
        return status == CANCELLED || Thread.currentThread().isInterrupted();
    }

    /** Cancelled or finished. */
    public boolean isStopped() {
        return status == CANCELLED || status == FINISHED;
    }

    public boolean isQueued() {
        return status == QUEUED;
    }

    public boolean isRunning() {
        return status == RUNNING;
    }

    public void cancel() {
        status = CANCELLED;
    }

    /** Marks the task done unless it was cancelled. */
    public void finish() {
        if (status != CANCELLED) {
            status = FINISHED;
        }
    }

    public void release() {
        finish();
    }

    public LinkedHashSet getItems() {
        return items;
    }

    public ArrayList<CancelToken> getChildren() {
        return children;
    }
}
