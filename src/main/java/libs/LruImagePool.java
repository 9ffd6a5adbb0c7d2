package libs;

import android.graphics.Bitmap;

import java.util.Set;

/**
 * A bitmap pool bounded by total bytes: recycled bitmaps that are mutable, fit the limit and have
 * an allowed config are kept in the strategy, and the least recently used are freed when the
 * total goes over maxSize. obtain erases a reused bitmap to transparent.
 */
public final class LruImagePool implements ImagePool {
    public static final Bitmap.Config DEFAULT = Bitmap.Config.ARGB_8888;

    public final long initialMaxSize;
    public final PoolStrategy strategy;
    public final Set allowedConfigs;
    public long maxSize;
    public long currentSize;
    public int hits;
    public int misses;
    public int puts;
    public int evictions;

    public LruImagePool(long maxSize, PoolStrategy strategy, Set allowedConfigs) {
        this.initialMaxSize = maxSize;
        this.maxSize = maxSize;
        this.strategy = strategy;
        this.allowedConfigs = allowedConfigs;
    }

    @Override
    public synchronized void initialize() {
        maxSize = initialMaxSize;
        trimToSize(maxSize);
    }

    @Override
    public synchronized void recycle(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        if (bitmap.isRecycled()) {
            throw new IllegalStateException("Cannot pool recycled bitmap");
        }
        int size = strategy.sizeOf(bitmap);
        if (!bitmap.isMutable() || size > maxSize || !allowedConfigs.contains(bitmap.getConfig())) {
            bitmap.recycle();
            return;
        }
        strategy.put(bitmap);
        puts++;
        currentSize += size;
        trimToSize(maxSize);
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        Bitmap result = getDirty(width, height, config);
        if (result != null) {
            result.eraseColor(0);
            return result;
        }
        return Bitmap.createBitmap(width, height, config != null ? config : DEFAULT);
    }

    private synchronized Bitmap getDirty(int width, int height, Bitmap.Config config) {
        Bitmap result = strategy.get(width, height, config != null ? config : DEFAULT);
        if (result == null) {
            misses++;
            return null;
        }
        hits++;
        currentSize -= strategy.sizeOf(result);
        result.setHasAlpha(true);
        result.setPremultiplied(true);
        return result;
    }

    @Override
    public synchronized void clear() {
        trimToSize(0);
    }

    /** 40 (TRIM_MEMORY_BACKGROUND) and above empties the pool; 20 (UI hidden) or 15 halves it. */
    @Override
    public synchronized void trimMemory(int level) {
        if (level >= 40) {
            clear();
        } else if (level >= 20 || level == 15) {
            trimToSize(maxSize / 2);
        }
    }

    private void trimToSize(long size) {
        while (currentSize > size) {
            Bitmap removed = strategy.removeLast();
            if (removed == null) {
                currentSize = 0;
                return;
            }
            currentSize -= strategy.sizeOf(removed);
            evictions++;
            removed.recycle();
        }
    }
}
