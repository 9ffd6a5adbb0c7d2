package libs;

import android.graphics.Bitmap;

/**
 * A store of reusable bitmaps: getBitmap gives a cleared bitmap of the asked size and config,
 * getDirtyBitmap one whose pixels may be left over, putBitmap hands one back; the memory calls
 * drop what it holds.
 */
public interface BitmapCache {
    Bitmap getBitmap(int width, int height, Bitmap.Config config);

    void putBitmap(Bitmap bitmap);

    Bitmap getDirtyBitmap(int width, int height, Bitmap.Config config);

    void trimMemory(int level);

    void clearMemory();
}
