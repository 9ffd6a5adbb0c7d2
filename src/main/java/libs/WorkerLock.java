package libs;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pause switch of the image decoder's workers (held by the image cache, UsbStorageHelper kind
 * 5). While paused is set, as it is while the image viewer is in the background, workers wait on
 * lock; clearing it and notifying lock lets them go on. exitEarly makes running loads give up.
 * dispatch queues a load for two worker threads: the disk cache is tried first, then the source
 * is decoded (obtain) and cached; the result goes to the target on the main thread, and to every
 * listener that add registered as (source, holder).
 */
public final class WorkerLock {
    public static final CopyOnWriteArrayList<VarargsPredicate> LISTENERS = new CopyOnWriteArrayList<>();
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2);

    public final Object lock = new Object();
    /** Targets whose pending results are dropped (cancel); a new dispatch to one takes it out. */
    private final Set<Request4> dropped = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Request4, Boolean>()));
    public volatile boolean paused;
    public volatile boolean exitEarly;

    /** Waiting workers are woken when the pause ends, so they see the new value at once. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }

    public static void add(VarargsPredicate listener) {
        LISTENERS.add(listener);
    }

    /**
     * Decodes the source at its wanted size, upright from its EXIF orientation; key names it in
     * the log. null when the source has no image.
     */
    public static BitmapHolder obtain(SourceBase source, String key) throws IOException {
        UsbStorageHelper helper = UsbStorageHelper.getInstance();
        InputStream in = source.openStream();
        if (in == null) {
            return null;
        }
        RecyclableBufferedStream buffered = new RecyclableBufferedStream(in, (ArrayPool) helper.cache);
        try {
            // The EXIF header is read first and the stream rewound; a header past the mark costs a
            // second open.
            buffered.mark(256 * 1024);
            int orientation = helper.readExifOrientation(buffered);
            try {
                buffered.reset();
            } catch (IOException e) {
                buffered.release();
                IoUtils.closeQuietly(buffered);
                buffered = new RecyclableBufferedStream(source.openStream(), (ArrayPool) helper.cache);
            }
            android.graphics.Point size = source.getSize();
            AppLogger.debugTagged("ImageDecoder", "Decode > " + key);
            return helper.decodeStream(new SettingsFlags(), buffered, source.getLength(), orientation, size == null ? 0 : size.x, size == null ? 0 : size.y, new Options(), null);
        } finally {
            buffered.release();
            IoUtils.closeQuietly(buffered);
        }
    }

    /** Results still pending for target are not delivered to it. */
    public void cancel(Request4 target) {
        dropped.add(target);
    }

    public void dispatch(final SourceBase source, final Request4 target) {
        dropped.remove(target);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                BitmapHolder holder = null;
                Exception error = null;
                try {
                    synchronized (lock) {
                        while (paused) {
                            lock.wait();
                        }
                    }
                    if (exitEarly) {
                        return;
                    }
                    String key = source.getCacheKey();
                    UsbStorageHelper helper = UsbStorageHelper.getInstance();
                    File cached = helper.getCacheFile(key);
                    if (cached != null) {
                        InputStream in = UsbStorageHelper.openFile(cached, null);
                        if (in != null) {
                            try {
                                holder = helper.decodeStream(new SettingsFlags(), in, cached.length(), null, 0, 0, new Options(), null);
                            } finally {
                                IoUtils.closeQuietly(in);
                            }
                        }
                    }
                    if (holder == null) {
                        holder = obtain(source, key);
                        if (holder != null && AppImpl.storage.isCacheThumbs()) {
                            helper.cacheThumbnail(key, holder.bitmap, source.getSource() == null ? null : source.getSource().path);
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                final BitmapHolder result = holder;
                final Exception failure = result == null && error == null ? new IOException("No image") : error;
                for (VarargsPredicate listener : LISTENERS) {
                    listener.test(new Object[]{source, result});
                }
                AppUtils4.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (dropped.contains(target)) {
                            return;
                        }
                        if (result != null) {
                            target.handle(result);
                        } else {
                            target.onError(failure);
                        }
                    }
                });
            }
        });
    }
}
