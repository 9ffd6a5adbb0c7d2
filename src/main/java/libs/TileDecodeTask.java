/*
 * Decodes one image tile on a background thread and hands the bitmap to the gallery view. The
 * constructor sets the tile's isLoaded flag and picks a bitmap format. doInBackground takes the
 * region decoder's lock, maps the tile's source rectangle through transformRect, and decodes at
 * the tile's sample size. onPostExecute stores the bitmap and refreshes the view, or passes a
 * recorded error to the view's parent. View, decoder and tile are held weakly, so if any of them
 * is gone the task returns null without decoding.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public final class TileDecodeTask extends BackgroundTask2 {
    public final WeakReference viewRef;
    public final WeakReference regionDecoderRef;
    public final WeakReference tileRef;
    /**
     * Captured when the task is created, so the interruption check in doInBackground looks at the
     * creating thread rather than the worker thread.
     */
    public final Thread ownerThread = Thread.currentThread();
    public final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public Throwable error;

    public TileDecodeTask(GalleryView galleryView, RegionDecoderWrapper wrapper, TileState tile) {
        viewRef = new WeakReference(galleryView);
        regionDecoderRef = new WeakReference(wrapper);
        tileRef = new WeakReference(tile);
        tile.isLoaded = true;
        // Uses ARGB_8888 when the view asks for high quality or DeviceInfo allows full-colour
        // bitmaps, and the smaller RGB_565 otherwise.
        decodeOptions.inPreferredConfig = (galleryView.highQuality || DeviceInfo.useFullColorBitmaps()) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        transformRect(galleryView, tile.srcRect, tile.clipRect);
    }

    /**
     * Maps rect into rect2 for the view's rotation, rounded down to 0, 90, 180 or 270; e.g. at 90
     * with imageHeight 1000, rect (10,20,110,220) becomes (20,890,220,990). A negative rotation
     * leaves rect2 unchanged.
     */
    public static void transformRect(GalleryView galleryView, Rect rect, Rect rect2) {
        if (galleryView.rotation >= 270.0f) {
            rect2.set(galleryView.imageWidth - rect.bottom, rect.left, galleryView.imageWidth - rect.top, rect.right);
        } else if (galleryView.rotation >= 180.0f) {
            rect2.set(galleryView.imageWidth - rect.right,
                    galleryView.imageHeight - rect.bottom, galleryView.imageWidth - rect.left,
                    galleryView.imageHeight - rect.top);
        } else if (galleryView.rotation >= 90.0f) {
            rect2.set(rect.top, galleryView.imageHeight - rect.right, rect.bottom,
                    galleryView.imageHeight - rect.left);
        } else if (galleryView.rotation >= 0.0f) {
            rect2.set(rect);
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        GalleryView galleryView = (GalleryView) viewRef.get();
        RegionDecoderWrapper wrapper = (RegionDecoderWrapper) regionDecoderRef.get();
        TileState tile = (TileState) tileRef.get();
        if (wrapper == null || tile == null || galleryView == null) {
            if (tile != null) {
                tile.isLoaded = false;
            }
            return null;
        }
        ReentrantLock reentrantLock = wrapper.lock;
        try {
            reentrantLock.lockInterruptibly();
            // Checked only once the lock is held: a recycled decoder or a tile that is no longer
            // dirty leaves nothing to decode, so the flag is cleared and null returned.
            if (wrapper.isRecycled2() || !tile.isDirty) {
                tile.isLoaded = false;
                if (reentrantLock.isHeldByCurrentThread()) {
                    reentrantLock.unlock();
                }
                return null;
            }
            Rect rect = new Rect();
            if (wrapper.isRecycled2()) {
                tile.isLoaded = false;
                if (reentrantLock.isHeldByCurrentThread()) {
                    reentrantLock.unlock();
                }
                return null;
            }
            // Recomputed under the lock so that the mapping follows the rotation at decode time
            // rather than at construction.
            transformRect(galleryView, tile.srcRect, tile.clipRect);
            rect.set(tile.clipRect);
            decodeOptions.inSampleSize = tile.sampleSize;
            Bitmap bitmap = wrapper.decodeRegion2(rect, decodeOptions);
            // A missing or recycled bitmap becomes an exception so that it reaches the logging
            // path below. If the owner thread was interrupted in the meantime, the new bitmap is
            // recycled and an InterruptedException is thrown instead.
            if (bitmap == null || bitmap.isRecycled()) {
                throw new NullPointerException("No bitmap!");
            } else if (!ThreadUtils.isInterrupted(ownerThread)) {
                if (reentrantLock.isHeldByCurrentThread()) {
                    reentrantLock.unlock();
                }
                return bitmap;
            } else {
                try {
                    bitmap.recycle();
                } catch (Throwable ignored) {
                }
                throw new InterruptedException();
            }
        } catch (Throwable e) {
            // Any failure, including an interrupted lock wait, is logged and kept in error for
            // onPostExecute, and the task returns null.
            AppLogger.errorFormat("GalleryView", "Failed to decode tile", StringUtils2.describeThrowable(e));
            error = e;
            return null;
        } finally {
            // The held check makes this safe after the early returns that already unlocked, and
            // after lockInterruptibly failed without acquiring.
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        GalleryView galleryView = (GalleryView) viewRef.get();
        TileState tile = (TileState) tileRef.get();
        if (galleryView != null && tile != null) {
            // The tile takes the bitmap, and the view is then notified, refreshed and invalidated
            // while its own monitor is held.
            if (bitmap != null) {
                tile.bitmap = bitmap;
                tile.isLoaded = false;
                synchronized (galleryView) {
                    galleryView.notifyTileLoaded();
                    galleryView.refreshState();
                    galleryView.invalidate();
                }
            } else if (error != null && galleryView.parent != null) {
                ((ErrorReporter) galleryView.parent).onLoadFailed("Tile", error);
            }
        }
    }
}
