package libs;

/** An account's storage: the total bytes it may hold and the bytes in use. */
public final class StorageQuota {
    public final long total;
    public final long used;

    public StorageQuota(long total, long used) {
        this.total = total;
        this.used = used;
    }
}
