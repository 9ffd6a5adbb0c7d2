package libs;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * A decoded image: its first bitmap, any further frames, and the pool that takes the bitmaps
 * back once the holder is recycled.
 */
public final class BitmapHolder {
    public final Bitmap bitmap;
    public final Bitmap[] frames;
    public final ImagePool pool;
    public boolean recycled;
    public boolean fixedSize;

    public BitmapHolder(Bitmap[] bitmaps, ImagePool pool) {
        this.bitmap = bitmaps[0];
        this.frames = Arrays.copyOfRange(bitmaps, 1, bitmaps.length);
        this.pool = pool;
    }

    /**
     * Hands every bitmap back to the pool, once.
     */
    public final synchronized void recycle() {
        if (recycled) {
            return;
        }
        recycled = true;
        if (pool != null) {
            pool.recycle(bitmap);
            for (Bitmap frame : frames) {
                pool.recycle(frame);
            }
        }
    }

    public final void release() {
        recycle();
    }
}
