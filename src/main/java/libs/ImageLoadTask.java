/*
 * Runs one of two jobs for a GalleryView, chosen by the action byte. Action 0 holds the shared
 * GalleryView.decodeLock, opens the view's LargeImageSource and asks the view's decoder, through
 * reflective invokeMethod calls, for a handle matching the view's format flag (WebP, AVIF, TGS,
 * JXL, APNG, else GIF), storing it on the view. It then reads that handle's info and posts a
 * RenameTask to the view's handler; any failure clears the view and posts an ErrorPoster. Any
 * other action installs a fresh ReflectionInvoker as the decoder and calls startLoad(0).
 */
package libs;

import android.graphics.Point;

import com.fenbemex.widgets.MiSliderLayout;

import java.io.File;
import java.io.InputStream;

public final class ImageLoadTask implements Runnable {

    public final byte action;
    public final GalleryView view;

    public ImageLoadTask(GalleryView view, byte b) {
        this.action = b;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                GalleryView cover = this.view;
                final Thread thread = Thread.currentThread();

                // The lock is reached through the class, so decodes from every task and view run
                // one at a time.
                synchronized (GalleryView.decodeLock) {
                    try {
                        // A view whose slider is no longer the active one is skipped: this
                        // thread's interrupt flag is set and nothing is decoded, cleared or
                        // posted.
                        if (cover.slider != MiSliderLayout.activeSlider) {
                            thread.interrupt();
                            return;
                        }
                        final LargeImageSource source = cover.source;
                        // With no source the task returns silently, leaving the view as it was.
                        if (source == null) {
                            return;
                        }
                        InputStream in = null;
                        try {
                            in = source.openStream();
                            // The flags are tested in this order and the first true one wins;
                            // these three branches pass the oriented screen width and height to
                            // the decoder.
                            if (cover.isWebp) {
                                Point p = Dimens.getOrientedSize();
                                cover.webpHandle = cover.decoder.invokeMethod("getWebp",
                                        new Class[]{InputStream.class, int.class, int.class, Object.class},
                                        new Object[]{in, p.x, p.y, ReflectionInvoker.nativeContext});
                            } else if (cover.isAvif) {
                                Point p = Dimens.getOrientedSize();
                                cover.avifHandle = cover.decoder.invokeMethod("getAvif",
                                        new Class[]{InputStream.class, int.class, int.class, Object.class},
                                        new Object[]{in, p.x, p.y, ReflectionInvoker.nativeContext});
                            } else if (cover.isTgs) {
                                Point p = Dimens.getOrientedSize();
                                cover.tgsHandle = cover.decoder.invokeMethod("getTgs",
                                        new Class[]{InputStream.class, int.class, int.class, Object.class},
                                        new Object[]{in, p.x, p.y, ReflectionInvoker.nativeContext});
                            } else if (cover.isJxl) {
                                // The JXL and APNG calls pass only the stream and the native
                                // context, with no size.
                                Dimens.getOrientedSize();
                                cover.jxlHandle = cover.decoder.invokeMethod("getJxl",
                                        new Class[]{InputStream.class, Object.class},
                                        new Object[]{in, ReflectionInvoker.nativeContext});

                            } else if (cover.isApng) {
                                cover.apngHandle = cover.decoder.invokeMethod("getApng",
                                        new Class[]{InputStream.class, Object.class},
                                        new Object[]{in, ReflectionInvoker.nativeContext});
                            } else {
                                File tmp;
                                // A readable local file named by the source string is decoded by
                                // path; the stream is closed first because the decoder never
                                // receives it.
                                if (cover.useLocalPath && (tmp = new File(source.toString())).exists() && tmp.canRead()) {
                                    IoUtils.closeQuietly(in);
                                    cover.gifHandle = cover.decoder.invokeMethod("getGif",
                                            new Class[]{String.class, Object.class},
                                            new Object[]{source.toString(), ReflectionInvoker.nativeContext});
                                } else {
                                    // Otherwise the source is cached under the cache directory as
                                    // "image-" plus a hash of the source string, so the same
                                    // source maps to the same file.
                                    File tmpFile = new File(StorageUtils.getCacheDir(), "image-" + StringUtils.hash(source.toString()));
                                    // The cache is reused only when its length equals the source
                                    // size; with size 1000, a 600-byte copy is rewritten, and a
                                    // 1200-byte copy is deleted and then rewritten.
                                    boolean available = tmpFile.exists() && tmpFile.length() == source.getSize();
                                    if (!available) {
                                        // Drop a cached copy that is larger than the source
                                        if (tmpFile.length() > source.getSize()) {
                                            FileUtils.delete(tmpFile, false);
                                        }

                                        // The output is opened in overwrite mode. The listener
                                        // is given this thread.
                                        StreamCopier.copy(in, FileUtils.openOutputStream(tmpFile, false), 0L, source.getSize(), 0x40000,
                                                new CancellableProgressListener(thread, (byte) 1), true);
                                    }
                                    cover.gifHandle = cover.decoder.invokeMethod("getGif",
                                            new Class[]{String.class, Object.class},
                                            new Object[]{tmpFile.getPath(), ReflectionInvoker.nativeContext});

                                }
                            }
                        } catch (Throwable t) {
                            // The stream is closed before rethrowing so the outer handler can
                            // clear the view and post the error.
                            IoUtils.closeQuietly(in);
                            throw t;
                        }
                        // Done, close stream
                        IoUtils.closeQuietly(in);
                        // If this thread was interrupted during the decode, the view is cleared
                        // and no result is posted.
                        if (ThreadUtils.isInterrupted(thread)) {
                            cover.clear();
                            break;
                        }
                        // Info is read from the handle of the view's format, matching the field
                        // set above.
                        final Object[] result;
                        if (cover.isApng) {
                            result = cover.decoder.getInfo(cover.apngHandle);
                        } else if (cover.isWebp) {
                            result = cover.decoder.getInfo(cover.webpHandle);
                        } else if (cover.isAvif) {
                            result = cover.decoder.getInfo(cover.avifHandle);
                        } else if (cover.isTgs) {
                            result = cover.decoder.getInfo(cover.tgsHandle);
                        } else {
                            result = cover.isJxl ? cover.decoder.getInfo(cover.jxlHandle) : cover.decoder.getInfo(cover.gifHandle);
                        }
                        // The info goes to the view's handler in a RenameTask tagged 21, together
                        // with this thread and the view.
                        cover.handler.post(new RenameTask(thread, cover, result, (byte) 21));
                    } catch (Throwable t) {
                        // This catches every failure in the block, including the one rethrown
                        // above, and reports it to the handler tagged 29.
                        cover.clear();
                        cover.handler.post(new ErrorPoster(t, (byte) 29));
                    }
                }
                break;
            default:
                // Every action other than 0 lands here, replacing the decoder before the load
                // restarts.
                view.decoder = new ReflectionInvoker((byte) 0);
                view.startLoad(0);
                break;
        }
    }
}
