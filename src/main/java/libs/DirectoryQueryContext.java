package libs;

/**
 * The state of one DirectoryListing.queryDirectory run: where the results go, the parse buffers it
 * reuses, and what decides which entry is wanted.
 */
public final class DirectoryQueryContext {
    public SmbFileResolver client;
    public Thread thread;
    /** Cached parse buffers: entries holds the long[] fields, pending the byte[] names. */
    public PendingQueue buffers;
    public int bufferIndex;
    /** The listed directory's path inside the share; null at the share's root. */
    public String parentPath;
    public SmbTree share;
    public int[] counters;
    public String rootPath;
    public ShareVisitor matcher;
    /** result[0] receives the first matching entry. */
    public Object[][] result;

    public DirectoryQueryContext(SmbFileResolver client, Thread thread, PendingQueue buffers, int bufferIndex, String parentPath, SmbTree share, int[] counters, String rootPath, ShareVisitor matcher, Object[][] result) {
        this.client = client;
        this.thread = thread;
        this.buffers = buffers;
        this.bufferIndex = bufferIndex;
        this.parentPath = parentPath;
        this.share = share;
        this.counters = counters;
        this.rootPath = rootPath;
        this.matcher = matcher;
        this.result = result;
    }
}
