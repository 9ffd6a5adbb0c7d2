package libs;

import android.graphics.Bitmap;

/**
 * How an LruImagePool keys its bitmaps: by size and config (BitmapPool) or by exact width,
 * height and config. removeLast gives the least recently used bitmap.
 */
public interface PoolStrategy {
    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap removeLast();

    int sizeOf(Bitmap bitmap);
}
