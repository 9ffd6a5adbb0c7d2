package libs;

import android.graphics.Bitmap;

/**
 * The pool for devices where bitmaps are not reused (kind 7): recycle frees the bitmap at once and
 * obtain always makes a new one, so there is never anything to clear or trim.
 */
public final class PoolAdapter implements ImagePool {
    public final byte kind;
    public final boolean flag;

    public PoolAdapter(byte kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void initialize() {
        // Nothing is held.
    }

    @Override
    public void recycle(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config != null ? config : LruImagePool.DEFAULT);
    }

    @Override
    public void clear() {
        // Nothing is held.
    }

    @Override
    public void trimMemory(int level) {
        // Nothing is held.
    }
}
