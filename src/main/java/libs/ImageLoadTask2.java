/*
 * Decodes one image request into a BitmapHolder for a Request4 target on a background thread. It
 * first waits until engine.lock is free, then tries the disk cache file for the request's key; on
 * a miss it loads through WorkerLock.obtain, optionally crops it square, and writes it and any
 * extra frames back as thumbnails. Work only proceeds while the holder's data still points weakly
 * back to this task, and otherwise results are recycled and dropped. onPostExecute hands a result
 * to the holder or reports an error, and onCancelled recycles the result and wakes threads waiting
 * on the lock.
 */
package libs;

import android.graphics.Bitmap;

import com.fenbemex.AppImpl;

import java.io.FileInputStream;

public final class ImageLoadTask2 extends BackgroundTask2 {
    public final Request4 holder;
    public final WorkerLock engine;
    public final SourceBase request;

    public ImageLoadTask2(WorkerLock engine2, SourceBase req, Request4 target) {
        engine = engine2;
        request = req;
        holder = target;
    }

    public static Request4 getHolder(ImageLoadTask2 task) {
        return task.holder;
    }

    @Override
    public final java.lang.Object doInBackground(java.lang.Object[] paramArrayOfParams) {
        try {
            final Thread currentThread = Thread.currentThread();
            java.lang.String diskCacheKey = request.getCacheKey();
            // A positive variant is appended to the key, e.g. key "abc" with variant 2 becomes
            // "abc2", so each variant gets its own cache file.
            if (request.variant > 0) {
                diskCacheKey += request.variant;
            }
            synchronized (engine.lock) {
                // Waits while another thread holds the lock.
            }
            BitmapHolder decodeContainer = null;
            final java.lang.String source = request.getSource().getKey();
            // The disk lookup runs only if the task isn't cancelled, the holder still points back
            // to this task, and the engine isn't exiting early.
            if (!cancelled.get() && (this == (holder.data != null ? ((Wrapper3) holder.data).getWeakTarget() : null) ? holder
                    : null) != null && !engine.exitEarly) {
                final UsbStorageHelper cacheManager = UsbStorageHelper.getInstance();
                final Integer cacheSize = request.getMaxSize();
                final Option decodingOptions = DecodeKeys.DEFAULT;
                final java.io.File file = cacheManager.getCacheFile(diskCacheKey);
                if (file != null) {
                    FileInputStream inputStream = null;
                    try {
                        inputStream = UsbStorageHelper
                                .openFile(file, source);
                        // A failed read or decode leaves decodeContainer null, so the fresh load
                        // below runs; the stream is closed either way.
                        decodeContainer = ImageUtils.decodeInternal(new SettingsFlags(), inputStream, (long) file
                                .length(), cacheSize, 0, 0, decodingOptions, 0, null);
                    } catch (Throwable e) {
                    } finally {
                        IoUtils.closeQuietly(inputStream);
                    }
                }
            }
            // If the thread was interrupted, the decoded bitmap is recycled and the outer catch
            // turns the interruption into a null result.
            if (decodeContainer != null && currentThread.isInterrupted()) {
                ImageUtils.recycleBitmap(decodeContainer.bitmap);
                throw new InterruptedException();
            }
            if (!(cancelled.get() || this != (holder.data != null ? ((Wrapper3) holder.data).getWeakTarget() : null))) {
                // When exiting early, the task marks itself cancelled, cancels its future without
                // interrupting it, and returns whatever the disk step produced, possibly null.
                if (engine.exitEarly) {
                    cancelled.set(true);
                    future.cancel(false);
                } else if (decodeContainer == null) {
                    // A null result from the fresh load returns null, which onPostExecute reports
                    // as an error.
                    decodeContainer = WorkerLock.obtain(request, diskCacheKey);
                    if (decodeContainer == null) {
                        return null;
                    }
                    if (request.needsProcessing()) {
                        decodeContainer = ImageUtils.cropSquareResult(decodeContainer);
                    }
                    if (AppImpl.storage.isCacheThumbs()) {
                        final UsbStorageHelper diskCache = UsbStorageHelper.getInstance();
                        diskCache.cacheThumbnail(diskCacheKey, decodeContainer.bitmap, source);
                        // Each extra frame that is not recycled is cropped square and cached under
                        // the key plus "-t" and its 1-based position, e.g. "abc-t1"; the counter
                        // also advances for skipped frames, and a failing frame doesn't stop the
                        // rest.
                        if (decodeContainer.frames.length > 0) {
                            AppLogger.debugTagged("Engine", "has multiple images: " + decodeContainer.frames.length);
                            int i = 1;
                            for (final Bitmap bitmap : decodeContainer.frames) {
                                try {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        final Bitmap sqImgBitmap = ImageUtils.cropSquare(bitmap, false);
                                        diskCache.cacheThumbnail(diskCacheKey + "-t" + i, sqImgBitmap, source);
                                    }
                                } catch (Throwable e) {
                                }
                                i++;
                            }
                        }
                    }
                    if (decodeContainer != null && currentThread.isInterrupted()) {
                        ImageUtils.recycleBitmap(decodeContainer.bitmap);
                        throw new InterruptedException();
                    }
                }
            }
            return decodeContainer;
        } catch (Throwable t) {
            AppLogger.errorTagged("Engine", StringUtils2.describeThrowable(t));
        }
        return null;
    }

    @Override
    public final void onCancelled(java.lang.Object obj) {
        // Recycle the bitmap of the discarded result.
        if (obj != null) {
            ImageUtils.recycleBitmap(((BitmapHolder) obj).bitmap);
        }
        // The holder's link is cleared only if it still points at this task.
        if (this != (holder.data != null ? ((Wrapper3) holder.data).getWeakTarget() : null)) {
        } else {
            holder.data = null;
        }
        synchronized (engine.lock) {
            engine.lock.notifyAll();
        }
    }

    @Override
    public final void onPostExecute(java.lang.Object obj) {
        final BitmapHolder decodeContainer = (BitmapHolder) obj;
        if (this != (holder.data != null ? ((Wrapper3) holder.data).getWeakTarget() : null)) {
            // The holder belongs to another task; release the unused bitmap.
            if (decodeContainer != null) {
                ImageUtils.recycleBitmap(decodeContainer.bitmap);
            }
            return;
        }

        if (decodeContainer != null) {
            // target is set before handle runs, and data is cleared after either outcome so the
            // holder no longer refers to this task.
            holder.target = decodeContainer;
            holder.handle(decodeContainer);
        } else {
            holder.onError(new Exception("RESOURCE NULL"));
        }
        holder.data = null;
    }
}
