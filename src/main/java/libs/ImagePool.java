package libs;

import android.graphics.Bitmap;

/**
 * The shared pool of reusable bitmaps (UsbStorageHelper keeps the one instance): recycle hands a
 * bitmap back, obtain gives a cleared one of the asked size and config, from the pool when it has
 * one, else a new one.
 */
public interface ImagePool {
    /** Starts with the full size limit. */
    void initialize();

    void recycle(Bitmap bitmap);

    Bitmap obtain(int width, int height, Bitmap.Config config);

    /** Drops every pooled bitmap. */
    void clear();

    /** Reacts to ComponentCallbacks2.onTrimMemory: drops all or half of the pool by level. */
    void trimMemory(int level);
}
