package libs;

import java.util.HashMap;

/**
 * A map for each thread, so objects that are not thread-safe (such as message digests) can be
 * cached and reused without locking.
 */
public final class LocalCache extends ThreadLocal<HashMap> {
    public final byte kind;

    public LocalCache(byte kind) {
        this.kind = kind;
    }

    @Override
    protected HashMap initialValue() {
        return new HashMap();
    }
}
