package libs;

/**
 * Background thread for the app's jobs: an InterruptibleThread that starts at defaultPriority.
 */
public class WorkerThread extends InterruptibleThread {
    /** Priority of new worker threads, a little below normal so the UI stays responsive. */
    public static int defaultPriority = Thread.NORM_PRIORITY - 1;

    public WorkerThread() {
        setPriority(defaultPriority);
    }

    public WorkerThread(Runnable runnable) {
        super(runnable);
        setPriority(defaultPriority);
    }

    public WorkerThread(Runnable runnable, String name) {
        super(runnable, name);
        setPriority(defaultPriority);
    }
}
