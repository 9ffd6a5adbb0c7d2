/*
 * Keeps reusable bitmaps grouped by byte size and pixel config. put stores a bitmap in cache under
 * a pooled key holding its size and config, and counts it in the per-config size map. get works
 * out the bytes needed, looks in those maps for the smallest stored size that is big enough,
 * fetches that bitmap from cache and reconfigures it to the requested shape. removeLast evicts one
 * bitmap and lowers its count. The count maps must always match cache, because lookups trust the
 * counts.
 */
package libs;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.NavigableMap;
import java.util.TreeMap;

public final class BitmapPool implements BitmapPool2 {
    /**
     * The null entry lets an ARGB_8888 request also reuse bitmaps whose getConfig() returned null,
     * since those are counted under a null key.
     */
    public static final Bitmap.Config[] argb8888Configs = new Bitmap.Config[] {Bitmap.Config.ARGB_8888, null};
    public static final Bitmap.Config[] rgb565Configs = new Bitmap.Config[] {Bitmap.Config.RGB_565};
    public static final Bitmap.Config[] argb4444Configs = new Bitmap.Config[] {Bitmap.Config.ARGB_4444};
    public static final Bitmap.Config[] alpha8Configs = new Bitmap.Config[] {Bitmap.Config.ALPHA_8};

    /**
     * Supplies reusable key objects through its queue; each method polls a key first and creates
     * one only when the queue is empty.
     */
    public final ProtocolModeSelector strategy = new ProtocolModeSelector((byte)2);
    public final LinkedGroupMap cache = new LinkedGroupMap((byte)12);
    /**
     * Maps a config (null allowed) to a TreeMap of byte size to the number of pooled bitmaps with
     * that size.
     */
    public final HashMap countsByConfig;

    public BitmapPool() {
        this.countsByConfig = new HashMap();
    }

    @Override
    public final Bitmap get(int width, int height, Bitmap.Config config) {
        int whiteOverlay = ImageUtils.whiteOverlay;

        // A null config is sized as 4 bytes per pixel, but the key still stores the original null
        // config.
        Bitmap.Config sizeConfig = config == null ? Bitmap.Config.ARGB_8888 : config;

        int bytesPerPixel2;
        switch (sizeConfig) {
            case ALPHA_8:
                bytesPerPixel2 = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel2 = 2;
                break;
            default:
                bytesPerPixel2 = 4;
        }

        // For example, 100 x 50 with RGB_565 needs 100 * 50 * 2 = 10000 bytes.
        int size = width * height * bytesPerPixel2;
        PoolNode key = (PoolNode)strategy.queue.pollFirst();
        if (key == null) {
            key = strategy.createEngine();
        }

        ((BitmapKey)key).size = size;
        ((BitmapKey)key).config = config;
        Bitmap.Config[] acceptedConfigs;
        switch (sizeConfig) {
            case ARGB_8888:
                acceptedConfigs = argb8888Configs;
                break;
            case RGB_565:
                acceptedConfigs = rgb565Configs;
                break;
            case ARGB_4444:
                acceptedConfigs = argb4444Configs;
                break;
            case ALPHA_8:
                acceptedConfigs = alpha8Configs;
                break;
            default:
                acceptedConfigs = new Bitmap.Config[]{config};
        }

        Bitmap.Config[] arr$ = acceptedConfigs;
        int len$ = acceptedConfigs.length;

        for (int i$ = 0; i$ < len$; ++i$) {
            Bitmap.Config possibleConfig = arr$[i$];
            Integer possibleSize = (Integer)this.getSizeMap(possibleConfig).ceilingKey(size);
            // Accepts the smallest stored size that is at least the needed size and at most eight
            // times it, so 10000 accepts up to 80000. Configs are tried in order, and the first
            // match wins.
            if (possibleSize != null && possibleSize <= size * 8) {
                // An exact size and config match keeps the key as it is. Otherwise that key goes
                // back to the queue and a fresh key is filled with the size and config that were
                // found.
                if (possibleSize != size || possibleConfig == null || !possibleConfig.equals(config)) {
                    strategy.offer(key);
                    key = ((PoolNode)strategy.queue.pollFirst());
                    if (key == null) {
                        key = strategy.createEngine();
                    }

                    ((BitmapKey)key).size = possibleSize;
                    ((BitmapKey)key).config = possibleConfig;
                }

                break;
            }
        }

        // If no config matched, the key still holds the requested size and config. A null result
        // is returned as is, so the caller must allocate.
        Bitmap result = (Bitmap)cache.get((PoolNode)key);
        if (result != null) {
            if (!result.isRecycled()) {
                Bitmap.Config bitmapConfig = result.getConfig();
                // Decrements using the key's size and the bitmap's actual config, so the count
                // stays in step with how put recorded it.
                this.decrementCount(((BitmapKey)key).size, bitmapConfig);
                if (bitmapConfig == null) {
                    bitmapConfig = Bitmap.Config.ARGB_8888;
                }
                // Reconfigure takes a non-null config, so a null config falls back to ARGB_8888.
                result.reconfigure(width, height, bitmapConfig);
            } else {
                AppLogger.debugDefault("RECYCLED!!! > Shouldn't happen, find it!!");
            }
        }

        return result;
    }

    @Override
    public final void put(Bitmap bitmap) {
        int size = ImageUtils.byteSize(bitmap);
        Bitmap.Config config = bitmap.getConfig();
        Object key = (PoolNode)strategy.queue.pollFirst();
        if (key == null) {
            key = strategy.createEngine();
        }

        ((BitmapKey)key).size = size;
        ((BitmapKey)key).config = config;
        cache.put((PoolNode)key, bitmap);
        NavigableMap sizes = this.getSizeMap(bitmap.getConfig());
        Integer current = (Integer)sizes.get(((BitmapKey)key).size);
        sizes.put(((BitmapKey)key).size, (current == null ? 0 : current) + 1);
    }

    /**
     * When the count is 1, the entry is removed rather than set to 0, so ceilingKey in get never
     * finds a size with no bitmaps. An unknown size is ignored.
     */
    public final void decrementCount(Integer size, Bitmap.Config config) {
        NavigableMap sizes = this.getSizeMap(config);
        Integer current = (Integer)sizes.get(size);
        if (current == null) {
            return;
        } else if (current == 1) {
            sizes.remove(size);
        } else {
            sizes.put(size, current.intValue() - 1);
        }

    }

    /**
     * Creates and stores an empty map on first use. HashMap accepts the null key, so bitmaps with
     * no config get their own map.
     */
    public final NavigableMap getSizeMap(Bitmap.Config config) {
        NavigableMap sizes = (NavigableMap)this.countsByConfig.get(config);
        if (sizes == null) {
            sizes = new TreeMap();
            this.countsByConfig.put(config, sizes);
        }

        return sizes;
    }

    @Override
    public final int sizeOf(Bitmap bitmap) {
        return ImageUtils.byteSize(bitmap);
    }

    @Override
    public final Bitmap removeLast() {
        // Recomputes the byte size from the evicted bitmap, because the key it was stored under is
        // not returned.
        Bitmap removed = (Bitmap)this.cache.removeLast();
        if (removed != null) {
            int removedSize = ImageUtils.byteSize(removed);
            this.decrementCount(removedSize, removed.getConfig());
        }

        return removed;
    }
}
