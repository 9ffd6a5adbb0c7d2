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
    public EntryMatcher matcher;
    /** result[0] receives the first matching entry. */
    public Object[][] result;
}
