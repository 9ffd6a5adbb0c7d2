package libs;

/**
 * The size of a storage and the space still free on it, in bytes, with its block size when
 * known (0 otherwise).
 */
public final class SpaceInfo {
    public final long total;
    public final long free;
    public final long blockSize;
    /** The same figures under the names some callers read. */
    public final long totalBytes;
    public final long freeBytes;

    public SpaceInfo(long total, long free) {
        this(total, free, 0L);
    }

    public SpaceInfo(long total, long free, long blockSize) {
        this.total = total;
        this.free = free;
        this.blockSize = blockSize;
        this.totalBytes = total;
        this.freeBytes = free;
    }
}
