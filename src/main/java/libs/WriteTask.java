package libs;

/**
 * The worker of a ThreadedOutputStream: uploads what is written into the stream to its path
 * through the stream's network file system. A finished upload sets the stream's cancelled flag
 * (the worker is done), a failed one its closed flag, which close() reports as a failure.
 */
public final class WriteTask implements Runnable {
    public final ThreadedOutputStream out;
    public final int maxPending;
    public final long size;
    public final String path;
    public final long start;
    public final Thread caller;

    public WriteTask(ThreadedOutputStream out, int maxPending, long size, String path, long start, Thread caller) {
        this.out = out;
        this.maxPending = maxPending;
        this.size = size;
        this.path = path;
        this.start = start;
        this.caller = caller;
    }

    @Override
    public void run() {
        try {
            out.sink.upload(new ContentSource(out.writer), size, path, null, null, false);
            out.cancelled.set(true);
        } catch (Throwable t) {
            AppLogger.errorFormat("NetExplorer", "NET_TASK", StringUtils2.describe(t));
            out.closed.set(true);
        } finally {
            IoUtils.closeQuietly(out.pipe);
        }
    }
}
