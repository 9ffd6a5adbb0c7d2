/*
 * A key that pairs a size with a bitmap config and compares by value, so two keys holding the same
 * pair are equal. offer hands the instance back to the pool it was built with.
 */
package libs;

import android.graphics.Bitmap;

public final class BitmapKey implements PoolNode {
    /**
     * Size and config are mutable so a pooled key can be refilled, but changing them while the key
     * sits in a hash map breaks later lookups.
     */
    public int size;
    public Bitmap.Config config;
    public final ProtocolModeSelector pool;

    public BitmapKey(ProtocolModeSelector pool) {
        this.pool = pool;
    }

    @Override
    public final void offer() {
        this.pool.offer(this);
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (obj instanceof BitmapKey) {
            BitmapKey other = (BitmapKey) obj;
            if (this.size == other.size) {
                Bitmap.Config config = this.config;
                Bitmap.Config config2 = other.config;
                // Two null configs count as equal, while a null config never equals a non-null
                // one.
                if (config == null) {
                    if (config2 == null) {
                        return true;
                    }
                } else if (config.equals(config2)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, size 2 gives 62 plus the config's hash, and a null config adds 0, which
        // matches the equals rule.
        int i = this.size * 31;
        Bitmap.Config config = this.config;
        return i + (config != null ? config.hashCode() : 0);
    }
}
