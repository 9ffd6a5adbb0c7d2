package libs;

/** A reusable buffer that ObjectPool hands out and takes back, cleared each time. */
public final class PoolEntry {
    public final byte[] buffer = new byte[8192];
}
