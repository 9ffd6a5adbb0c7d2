package libs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenbemex.AppImpl;

/**
 * The app's thumbnail front-end (AppImpl.secondaryReporter). The grid asks it for thumbnails
 * already in memory and its loader queues the rest; single image views (lists, players, dialogs)
 * get a thumbnail from memory, the disk cache or a fresh decode. Drawables handed out by path or
 * key are kept (the most recent 64) until remove drops them.
 */
public final class ThumbnailManager {
    public final ThumbnailLoader loader = new ThumbnailLoader();
    /** Drawables by StringUtils.hash of their path or cache key. */
    private final LruCache drawables = new LruCache(64);

    /**
     * The thumbnail of the file at path, or null when it has none. With useCache, a drawable handed
     * out before is returned again. Decodes on a miss, so not on the UI thread.
     */
    public Drawable load(String path, boolean useCache) {
        Integer key = StringUtils.hash(path);
        if (useCache) {
            Drawable drawable = (Drawable) drawables.get(key);
            if (drawable != null) {
                return drawable;
            }
        }
        FileEntry7 entry = FileUtils.entryForPath(path);
        Bitmap bitmap = entry != null ? find(entry, true) : null;
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = ViewUtils.toDrawable(bitmap);
        drawables.put(key, drawable);
        return drawable;
    }

    /** Forgets the drawable kept under key (StringUtils.hash of its path). */
    public void remove(int key) {
        drawables.remove(key);
    }

    /**
     * Gives a view that has no icon yet (a freshly bound one) its type icon: the folder icon or the
     * extension's file icon. Then shows the entry's thumbnail from the loader's memory when it is
     * there; false when it has to be loaded.
     */
    public boolean loadFromCache(FileEntry7 entry, GridItemView view, boolean showThumbs, boolean showSizes) {
        if (entry == null || view == null) {
            return false;
        }
        if (view.thumbDrawable == null) {
            view.setBackgroundThumb(entry.isDirectory ? ThemeUtils.getDrawable(IconRes.folder, false, false) : AppImpl.fileTypeRegistry.getIcon(entry.ext, false), false);
        }
        if (!showThumbs) {
            return false;
        }
        long tag = view.getThumbTag();
        Bitmap bitmap = tag > 0 ? loader.getFromMemory(tag) : null;
        if (bitmap == null || bitmap.isRecycled() || ImageUtils.isPlaceholder(bitmap)) {
            return false;
        }
        view.setBitmap(true, bitmap, false, entry.isDirectory, true);
        entry.thumbLoaded = true;
        return true;
    }

    /** True when a view that waits for its thumbnail should redraw: forced, or the thumbnail came. */
    public boolean shouldRefresh(FileEntry7 entry, GridItemView view, boolean showSizes, boolean force) {
        return force || (!entry.thumbLoaded && loadFromCache(entry, view, true, showSizes));
    }

    /**
     * Loads the entry's thumbnail into imageView (decoding on a miss, so not on the UI thread) and
     * keeps it under key. With useCache a drawable kept before is shown again; crop cuts it square.
     */
    public void loadInto(final ImageView imageView, FileEntry7 entry, String key, boolean useCache, boolean crop) {
        Integer hash = StringUtils.hash(key);
        Drawable drawable = useCache ? (Drawable) drawables.get(hash) : null;
        if (drawable == null) {
            Bitmap bitmap = find(entry, true);
            if (bitmap == null) {
                return;
            }
            if (crop) {
                bitmap = ImageUtils.cropSquare(bitmap, false);
            }
            drawable = ViewUtils.toDrawable(bitmap);
            drawables.put(hash, drawable);
        }
        final Drawable shown = drawable;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(shown);
            }
        });
    }

    /** loadInto for the entry as it was at lastModified. */
    public void loadThumbnail(ImageView imageView, FileEntry7 entry, long lastModified, boolean useCache, boolean crop) {
        loadInto(imageView, entry, entry.getCacheKey() + ":" + lastModified, useCache, crop);
    }

    /** Shows a thumbnail handed out before at once, else loads it on a worker thread. */
    public static void bindThumbnail(ImageView imageView, FileEntry7 entry) {
        ThumbnailManager manager = AppImpl.secondaryReporter;
        Drawable drawable = (Drawable) manager.drawables.get(StringUtils.hash(entry.getCacheKey() + ":" + entry.getModifiedTime()));
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            new Thread(new ThumbnailTask(imageView, entry, (byte) 0)).start();
        }
    }

    /**
     * The entry's thumbnail from the loader's memory, then from the disk cache (both under the
     * grid's tag for it); with decode, a miss is decoded from the file.
     */
    private Bitmap find(FileEntry7 entry, boolean decode) {
        long tag = ThumbnailLoader.getBucketSize(entry.getThumbKey());
        Bitmap bitmap = loader.getFromMemory(tag);
        if (bitmap != null && !bitmap.isRecycled() && !ImageUtils.isPlaceholder(bitmap)) {
            return bitmap;
        }
        BitmapHolder holder = ThumbnailLoader.loadFromDiskCache("" + tag, entry.getFileSystem().getCacheId());
        if (holder == null && decode) {
            int[] size = ThumbnailLoader.getTargetSize(0L, null);
            try {
                holder = ImageUtils.loadThumbnail(entry, size[0], size[1], false, false);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            } catch (Throwable e) {
                AppLogger.errorTagged("THUMB_LOADER", StringUtils2.describe(e));
                return null;
            }
        }
        return holder != null ? holder.bitmap : null;
    }
}
