/*
 * Tracks BitmapRef values keyed by Long and keeps a running byte total in size, bounded by a
 * budget taken from the heap limit. put adds the new value's bytes, and LinkedHashMap then calls
 * removeEldestEntry after each insertion. That method either drops the eldest entry or calls
 * evict, which walks entries from the oldest and releases them until the total falls below
 * trimSize. releaseEntry is the one place that subtracts bytes and recycles the bitmap. Entries
 * still referenced are skipped unless eviction is forced.
 */
package libs;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapLruCache extends LinkedHashMap {

    /**
     * Byte budget: the max heap divided by 4 in low-memory mode, otherwise by 5.
     */
    public final int maxSize;
    public final int trimSize;

    public int size;

    public BitmapLruCache() {
        FeatureFlags2.getTotalMemory();

        // a quarter or a fifth of the max heap
        this.maxSize = (int) Runtime.getRuntime().maxMemory() / (FeatureFlags2.isLowMemory() ? 4 : 5);
        // Evict target is 70% of maxSize, e.g. maxSize 100 gives 100 - 30 = 70, so one pass frees
        // room before the next limit hit.
        this.trimSize = maxSize - ((maxSize * 3) / 10);

        // debug
        Logger3.error("MEM", "HEAP SIZE --> " + Dimens.formatSizeDecimal(2, maxSize) + " / " + Dimens.formatSizeDecimal(2, FeatureFlags2.getTotalMemory()));
    }

    /**
     * Null is ignored; bytes are subtracted even if the bitmap was already recycled, so each value
     * must be released only once.
     */
    public final void releaseEntry(BitmapRef thiz) {
        if (thiz != null) {
            size -= thiz.getSize();
            if (!thiz.isRecycled()) {
                thiz.recycle();
            }
        }
    }

    public final void evict(BitmapRef ignore, boolean remove) {

        final Iterator entries = super.entrySet().iterator();
        // Stops as soon as the total drops below trimSize, so later, newer entries survive.
        while (entries.hasNext() && size >= trimSize) {
            final Map.Entry item = (Map.Entry) entries.next();
            final BitmapRef vv = (BitmapRef) item.getValue();

            // evict anyway if forced
            if (ignore != vv && (remove || !vv.isReferenced())) {
                entries.remove();
                releaseEntry(vv);
            }
        }
    }

    @Override
    public final void clear() {
        // Forced eviction, then every remaining value is released and the counter reset, since
        // nothing is left.
        evict(null, true);
        for (Object v : super.values()) {
            releaseEntry((BitmapRef) v);
        }
        size = 0;
        super.clear();
    }

    @Override
    public final boolean remove(Object key, Object value) {
        throw new RuntimeException();
    }

    @Override
    public final Object get(Object key) {
        return (BitmapRef) super.get(key);
    }

    @Override
    public final Object put(Object key, Object value) {
        size += ((BitmapRef) value).getSize();

        BitmapRef prev = (BitmapRef) super.put((Long) key, (BitmapRef) value);

        // first check previous
        if (prev != null) {
            // Takes the replaced entry's bytes off size; the new value's bytes were already added.
            size -= prev.getSize();
        }

        return prev;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        // Returning true makes LinkedHashMap drop the eldest; it is only considered once the total
        // reaches maxSize.
        if (size < maxSize) {
            return false;
        }

        final BitmapRef vv = (BitmapRef) eldest.getValue();
        final boolean lock = vv.isReferenced();
        final boolean wantMore = !lock;

        // An unreferenced eldest is released first; if that alone brings the total under maxSize,
        // no wider eviction is needed.
        if (!lock) {
            releaseEntry(vv);

            // enough?
            if (size < maxSize) {
                return true;
            }
        }

        // Otherwise newer entries are evicted down to trimSize, skipping the eldest, which is
        // removed only if it was unreferenced.
        evict(vv, false);

        return wantMore;
    }
    
    @Override
    public final Object remove(Object key) {
        // Removal releases the bitmap too, so size stays in step with the map.
        final BitmapRef prev = (BitmapRef) super.remove(key);
        releaseEntry(prev);
        return prev;
    }

}
