/*
 * Loads file thumbnails in the background and keeps decoded bitmaps in a synchronized memory cache
 * keyed by a long id, with a second cache on disk. Callers go through requestThumbnailInternal,
 * which filters by settings, extension list, path and memory cache, then appends a FileEntry6
 * request to a bounded deque and calls startWorkers to fill a fixed-size pool with the shared
 * workerTask. workerLoop takes requests from the deque and passes each to processRequest, which
 * checks that the owner still shows the same item before and after decodeThumbnail, stores the
 * result with putInMemory and notifies callbacks. decodeThumbnail tries the disk cache first, then
 * a decoder chosen by extension and category, crops or scales, and can write the result back to
 * disk. Folder icons and ".foldericon"/".preview" files skip the queue and run directly on the
 * loader pool, while clearMemory pauses the workers until the next queued request clears the pause
 * flag.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.providers.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThumbnailLoader {
    /**
     * Size threshold in bytes: 100 * 1024 on high-end devices, 40 * 1024 when apiLevel is at least
     * 4, otherwise 20 * 1024. decodeThumbnail skips the disk cache for generically decoded local
     * files below it, and refreshes an item's size when its length equals it exactly.
     */
    public static final int sLargeFileLimit = FeatureFlags2.isHighEnd() ? 100 * 1024
            : AppUtils4.apiLevel >= 4 ? 40 * 1024 : 20 * 1024;
    /**
     * Worker count: 1 without parallel loading, 2 when parallel but not multi-core, otherwise half
     * the core count passed through clampInt with bounds 1 and 6 (8 cores give 8 / 2 = 4 before
     * clamping). It sizes the fixed loader pool and caps how many worker tasks startWorkers
     * submits.
     */
    public static final int sThreadCount = FeatureFlags2.allowsParallelLoading()
            ? (!FeatureFlags2.isMultiCore() ? 2 : AppUtils4.clampInt(1, 6, FeatureFlags2.getCoreCount() / 2))
            : 1;
    /**
     * When set, requestThumbnailInternal refuses new requests unless
     * FeatureFlags2.allowsLowMemoryLoading() is true.
     */
    public static boolean sLowMemory;
    /**
     * Default size multiplier, used by getTargetSize when no request context is given and by
     * getBucketSize.
     */
    public static float sThumbScale = 1.2f;
    /**
     * Only checked for null here; when it is set, results are pushed to the owner through the
     * static TypedHelper calls.
     */
    public TypedHelper cacheListener;
    /**
     * Queue of pending thumbnail requests.
     */
    public final java.util.concurrent.LinkedBlockingDeque taskQueue = new java.util.concurrent.LinkedBlockingDeque();
    /**
     * Thread-safe memory cache for decoded thumbnails.
     */
    public final Map memoryCache = Collections
            .synchronizedMap(new BitmapLruCache());
    /**
     * While set, workers stop polling the queue.
     */
    public final AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * Pauses the workers; set when the memory cache is cleared.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Shared worker task instance (executed by thread pool workers).
     */
    public final ActionRunnable2 workerTask = new ActionRunnable2(this, (byte) 21);
    /**
     * Active worker thread pool (fixed size).
     */
    public volatile ExecutorService loaderPool;
    /**
     * Thread-safe count of currently running worker threads.
     */
    public final AtomicInteger activeWorkers = new AtomicInteger(0);
    /**
     * Single-thread pool for writing thumbnail cache files to disk.
     */
    public volatile ExecutorService singlePool;

    /**
     * Bucket key for the current global scale; decodeThumbnail uses it as a second disk-cache key
     * for preview requests that have no owner.
     */
    public static long getBucketSize(long size) {
        return computeBucket(size, sThumbScale);
    }

    /**
     * Turns the scale into a step from 1 to 8 through descending thresholds, then hands step and
     * size to mulTenPlus. With the default scale 1.2 the step is 1, 2.0 gives 3 (at least 1.95 but
     * below 2.35), and 10.0 gives 8.
     */
    public static long computeBucket(long size, float scale) {
        return AppUtils4.mulTenPlus(scale >= 9.55F ? 8
                : (scale >= 5.35F ? 7
                : (scale >= 3.75F ? 6
                : (scale >= 2.85F ? 5
                : (scale >= 2.35F ? 4
                : (scale >= 1.95F ? 3
                : (scale >= 1.65F ? 2
                : 1)))))), size);
    }

    /**
     * Returns a square size: the display thumb size times the context's multiplier, or
     * sThumbScale, rounded. For ids 65536 and 131072 it is enlarged by 1.35 and truncated; with
     * thumbSize 100 and scale 1.2 that is 120, then (int) 162.0 = 162.
     */
    public static int[] getTargetSize(long actionId, RequestContext cs) {
        float mod = cs != null ? cs.getThumbM() : sThumbScale;
        int size = Math.round(DisplayUtils.thumbSize * mod);
        if (actionId == 65536L || actionId == 131072L) {
            size = (int) (size * 1.35f);
        }
        return new int[]{size, size};
    }

    /**
     * Wraps the holder in a BitmapRef under the given id. The lock is the synchronized map itself,
     * the same monitor its own methods use. An earlier entry for the id is replaced, and this
     * method does not release it.
     */
    public final void putInMemory(long selected, BitmapHolder holder) {
        synchronized (memoryCache) {
            memoryCache.put(selected, new BitmapRef(holder));
        }
    }

    /**
     * Lock-free fast path: returns when a live pool already has sThreadCount running workers. The
     * same test is repeated under the lock because another thread may have started workers in
     * between.
     */
    public final void startWorkers() {
        if (loaderPool != null && !loaderPool.isShutdown()) {
            if (activeWorkers.get() >= sThreadCount)
                return;
        }
        synchronized (this) {
            if (loaderPool != null && !loaderPool.isShutdown()) {
                if (activeWorkers.get() >= sThreadCount)
                    return;
            }
            // With the loop idle and nothing queued there is no work to start.
            if (idle.get() && taskQueue.isEmpty())
                return;
            // Cleared before submitting, so that workerLoop's while condition lets new workers
            // run.
            idle.set(false);

            if (loaderPool == null || loaderPool.isShutdown()) {
                // Created lazily and recreated after shutdown; the threads are named
                // "ThumbLoader".
                loaderPool = Executors.newFixedThreadPool(sThreadCount, new NamedThreadFactory2("ThumbLoader", true));
            }

            // activeWorkers grows only once a task enters workerLoop, so tasks submitted but not
            // yet started are not counted here. A quick second call can submit more, but the fixed
            // pool never runs more than sThreadCount at once and queues the rest inside the
            // executor.
            int needed = sThreadCount - activeWorkers.get();
            ExecutorService pool = loaderPool;
            if (pool != null && !pool.isShutdown()) {
                for (int i = 0; i < needed; i++) {
                    pool.execute(workerTask);
                }
            }
        }
    }

    /**
     * Same double-checked creation as in startWorkers, but submits nothing. Folder-icon and
     * direct-thumbnail jobs use it to get a pool for one-off lambdas.
     */
    public final void ensureLoaderPool() {
        if (loaderPool != null && !loaderPool.isShutdown()) {
            return;
        }
        synchronized (this) {
            if (loaderPool != null && !loaderPool.isShutdown()) {
                return;
            }
            loaderPool = Executors.newFixedThreadPool(sThreadCount, new NamedThreadFactory2("ThumbLoader", true));
        }
    }

    /**
     * Clears the memory cache and pauses the workers.
     */
    public final void clearMemory() {
        // The flag is set before clearing. Workers check it only between requests, so a request
        // already being processed can still store its bitmap after the clear.
        // requestThumbnailInternal clears the flag again.
        paused.set(true);
        synchronized (memoryCache) {
            memoryCache.clear();
        }
    }

    /**
     * A single thread keeps disk-cache writes in submission order. Creation is double-checked like
     * the loader pool, and the thread is named "ThumbSingle".
     */
    public final void ensureSinglePool() {
        if (singlePool != null && !singlePool.isShutdown()) return;
        synchronized (this) {
            if (singlePool == null || singlePool.isShutdown()) {
                singlePool = Executors.newSingleThreadExecutor(new NamedThreadFactory2("ThumbSingle", true));
            }
        }
    }

    /**
     * Writes the bitmap to the disk cache under id with the given charset. When the write succeeds
     * and display is true, the original bitmap is recycled and replaced by a fresh decode of the
     * written cache file, so the returned holder is backed by the stored copy. Otherwise, and for
     * a null holder, the input comes back unchanged.
     */
    public static BitmapHolder cacheAndDisplay(BitmapHolder bmpHolder, String id,
                                               SettingsFlags params, boolean display, String charset) {
        if (bmpHolder != null) {
            Bitmap bmp = bmpHolder.bitmap;
            UsbStorageHelper util = UsbStorageHelper.getInstance();
            boolean cached = util.cacheThumbnail(id, bmp, charset);

            if (cached && display) {
                File file = UsbStorageHelper.getInstance().getCacheFile(id);

                if (file != null) {
                    // Recycled before re-decoding; callers that still use the old bitmap must pass
                    // display false.
                    ImageUtils.recycleBitmap(bmp);

                    // A throwaway entry that only carries the file's path and size, so
                    // downsampleFactor can pick the decode factor.
                    FileEntry7 rp = FileEntry7.create(file.getPath(), "",
                            EncryptionChecker.localRoot, false);
                    rp.size = file.length();

                    bmpHolder = ImageUtils.decodeFile(params, file,
                            ImageUtils.defaultFilter, ImageUtils.downsampleFactor(rp));
                }
            }
        }
        return bmpHolder;
    }

    /**
     * Returns null when there is no cache file for hash, or when opening or decoding throws. In
     * that case the stream is closed here.
     */
    public static BitmapHolder loadFromDiskCache(String hash, String charset) {
        File file = UsbStorageHelper.getInstance().getCacheFile(hash);
        if (file == null)
            return null;

        FileInputStream fis = null;
        try {
            fis = UsbStorageHelper.openFile(file, charset);

            FileEntry7 rp = FileEntry7.create(file.getPath(), "",
                    EncryptionChecker.localRoot, false);
            rp.size = file.length();

            // The size is taken from the file length; the three zeros and the null are passed as
            // they stand.
            return ImageUtils.decodeInternal(
                    new SettingsFlags(), fis, file.length(), 0, 0, 0,
                    ImageUtils.defaultFilter, ImageUtils.downsampleFactor(rp), null);
        } catch (Throwable e) {
            IoUtils.closeQuietly(fis);
            return null;
        }
    }

    /**
     * Runs on the loader pool for ".foldericon"/".preview" paths. Paths accepted by isRelativePath
     * are decoded as a file, and others through an opened stream at getTargetSize dimensions.
     * requestThumbnailInternal passes the item id as name and the owner's thumb tag as selected2,
     * and the bitmap is stored under selected2.
     */
    public static void loadDirectThumbnail(ThumbnailLoader loader, String selected,
                                           int expanded2, RequestContext owner, long name, long selected2,
                                           ResultCallback4 onDisplay) {
        // Drops the pool thread to background priority so decoding yields to the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        InputStream isCover;
        BitmapHolder bmpData;
        if (StringUtils2.isRelativePath(selected)) {
            File file = new File(selected);
            bmpData = ImageUtils.decodeFile(new SettingsFlags(), file, ImageUtils.defaultFilter,
                    expanded2);
        } else {
            int[] sz = getTargetSize(name, owner);
            int w = sz[0];
            int h = sz[1];
            isCover = PathUtils.openInputStream(0L, selected);
            bmpData = ImageUtils.decodeStream(new SettingsFlags(), isCover,
                    -1L, w, h, expanded2);
        }

        if (bmpData != null) {
            Bitmap bmp = bmpData.bitmap;
            /* Store into memory cache immediately */
            loader.putInMemory(selected2, bmpData);
            if (!ImageUtils.isPlaceholder(bmp)) {
                if (onDisplay != null) {
                    onDisplay.accept(owner);
                }
                if (loader.cacheListener != null) {
                    TypedHelper.applyBitmap(false, owner, bmp, false);
                }
            }
        }
    }

    /**
     * Decodes a folder's ".foldericon" file at full size (0, 0) and stores it under name, which
     * loadFolderIcon sets to the tag plus 11. A local, unrestricted path is opened through
     * SdFileSystem; otherwise only streamable paths are opened. Any failure is swallowed, and the
     * stream is always closed in finally.
     */
    public static void decodeFolderIcon(ThumbnailLoader loader, String selected,
                                        FileEntry7 item, int expanded, long name, RequestContext owner) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        InputStream isCover = null;
        BitmapHolder bmpData;

        try {
            if (StringUtils2.isRelativePath(selected) && !AppImpl.volumeRegistry.isRestrictedPath(item.getPath(), true)) {
                isCover = SdFileSystem.openFile(new File(selected), 0L);
            } else if (ItemUtils.isStreamable(selected)) {
                isCover = PathUtils.openInputStream(0L, selected);
            }
            if (isCover != null) {
                bmpData = ImageUtils.decodeStream(new SettingsFlags(), isCover,
                        -1L, 0, 0, expanded);

                if (bmpData != null) {
                    // Store into memory cache immediately
                    Bitmap bmp = bmpData.bitmap;
                    loader.putInMemory(name, bmpData);

                    if (!ImageUtils.isPlaceholder(bmp)) {
                        if (loader.cacheListener != null)
                            TypedHelper.applyThumbnail(owner, bmp);

                        // display is false, so cacheAndDisplay does not recycle the bitmap that
                        // was just put into the memory cache; the disk key is the same tag-plus-11
                        // number.
                        cacheAndDisplay(bmpData, "" + name, new SettingsFlags(), false, null);
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            IoUtils.closeQuietly(isCover);
        }
    }

    /**
     * Worker loop - polls the task queue and processes each request.
     */
    public final void workerLoop() {
        // The count is incremented before the loop and decremented in finally, so startWorkers
        // sees this worker for exactly as long as it runs.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        activeWorkers.incrementAndGet();
        try {
            // idle is read only between requests; nothing in this loop sets it.
            while (!idle.get()) {
                if (paused.get()) {
                    try {
                        // While paused the worker polls every 500 ms instead of taking requests,
                        // and the queue keeps growing up to the cap in requestThumbnailInternal.
                        Thread.sleep(500);
                    } catch (Throwable e) {
                        // do nothing
                    }
                    continue;
                }
                try {
                    // Blocks until a request is queued, so an idle worker keeps its pool thread.
                    // An interrupt, for example from shutdownNow, ends the loop through the catch
                    // below.
                    FileEntry6 req = (FileEntry6) taskQueue
                            .takeFirst();

                    if (req == null) {
                        break;
                    }
                    processRequest(req);

                } catch (InterruptedException e) {
                    // Interrupted while waiting - graceful shutdown
                    break;
                }
            }
        } finally {
            activeWorkers.decrementAndGet();
        }
    }

    /**
     * Processes a single thumbnail request.
     */
    public final void processRequest(FileEntry6 req) {
        // Every throwable is swallowed, so one bad request cannot end the worker loop.
        try {
            /* Check if request is still valid (item not recycled) */
            boolean outdated;
            RequestContext owner2 = FileEntry6.getOwner(req);
            // Owners are reused views: if the owner's current tag no longer equals the request's
            // id, it now shows another item and decoding is skipped. A null owner counts as still
            // valid.
            outdated = owner2 != null && owner2.getThumbTag() != FileEntry6
                    .getSelected(req);

            if (outdated) {
                return;
            }

            /* Decode the thumbnail */
            AtomicBoolean fromCover = new AtomicBoolean(false);
            // fromCover comes back false for extension-label and font icons, and is forwarded to
            // applyBitmap.
            BitmapHolder bmpData = decodeThumbnail(req, fromCover);

            if (bmpData == null) {
                return;
            }

            Bitmap bmp = bmpData.bitmap;

            /* Check again if item is still relevant */
            boolean stillValid;
            RequestContext owner3 = FileEntry6.getOwner(req);
            // Checked again because decoding can take long and the owner may have been reused
            // meanwhile; the discarded bitmap is released at once.
            stillValid = owner3 == null || owner3
                    .getThumbTag() == FileEntry6.getSelected(req);

            if (!stillValid) {
                bmpData.release();
                return;
            }

            // Stored even when it is a placeholder, but only real bitmaps reach the callback and
            // the listener below.
            putInMemory(FileEntry6.getSelected(req), bmpData);

            if (!ImageUtils.isPlaceholder(bmp)) {
                if (FileEntry6.getModified(req) != null) {
                    FileEntry6.getModified(req)
                            .accept(FileEntry6.getOwner(req));
                }
                if (cacheListener != null) {
                    TypedHelper.applyBitmap(FileEntry6.getDirectory(req), FileEntry6.getOwner(req), bmp, fromCover.get());
                }
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Decodes a thumbnail for the given request.
     *
     * @return BitmapHolder with the decoded image, or null if decoding failed
     */
    public final BitmapHolder decodeThumbnail(FileEntry6 req, AtomicBoolean fromCover) {
        // thumbData and doc are declared outside the try so the finally block can close whichever
        // stream was opened last.
        InputStream thumbData = null;
        TextReader doc = null;
        BitmapHolder holder = null;

        RequestContext owner = FileEntry6.getOwner(req);
        try {
            /********************* Setup *********************/
            fromCover.set(true);

            String hiddenPath = FileEntry6.getHidden(req);
            FileEntry7 item = FileEntry6.getItem(req);
            // The getter names do not match the meanings used here: getType supplies ignoreCache,
            // getReadOnly supplies generatePreview, and the negated getPath supplies
            // renderUsingLibrary.
            boolean ignoreCache = FileEntry6.getType(req);
            boolean generatePreview = FileEntry6.getReadOnly(req);
            boolean renderUsingLibrary = !FileEntry6.getPath(req);
            int scaleWidth = FileEntry6.getFirstIndex2(req);
            int scaleHeight = FileEntry6.getLastIndex(req);
            boolean isTextGrid = FileEntry6.getExpanded(req);

            AbstractFileSystem fs = item.getFileSystem();
            // path holds the extension only when hiddenPath contains a slash. Otherwise it is
            // empty, every extension test below fails, and the decoder is chosen by category
            // alone.
            String path = hiddenPath.contains("/") ? item.ext : "";
            boolean cropThumbs = AppImpl.storage.isCropThumbs();
            boolean remote = fs.isRemote(null);
            // The disk-cache key is the request's id, unless hiddenPath equals path; then it is
            // the hash of path and dimensions, for example "jpg.120.120".
            long bound = !hiddenPath.equals(path)
                    ? FileEntry6.getSelected(req)
                    : StringUtils2.hashString(path + "." + scaleWidth + "." + scaleHeight);
            String key = "" + bound;

            /********************* Try the disk cache *********************/
            holder = loadFromDiskCache(key, fs.getCacheId());
            if (holder != null) {
                return holder;
            }

            // Preview requests without an owner also try the bucketed-size key before giving up.
            if (generatePreview && owner == null) {
                // Retry with the bucketed size
                String normalizedSizeKey = "" + getBucketSize(FileEntry6.getSelected(req));
                holder = loadFromDiskCache(normalizedSizeKey, fs.getCacheId());
                if (holder != null) {
                    return holder;
                }
            }

            // Preview requests are served only from the disk cache and never decode the source.
            if (generatePreview) {
                return null;
            }

            BaseActivity activity = BaseActivity.getInstance();
            // By operator precedence this is activity == null || (needsRestart && !isTextGrid), so
            // text-grid requests still decode while a restart is pending.
            if (activity == null || activity.needsRestart && !isTextGrid) {
                return null;
            }
            long fid = item.category;
            boolean isLocal = item.isLocal;
            String uri = item.getFullPath();

            /********************* Setup SettingsFlags *********************/
            SettingsFlags params = new SettingsFlags();
            // The decode options are switched on only when the platform supports them and the
            // extension is of the matching kind.
            params.recursive = FeatureFlags2.canDecodeExtended()
                    && MimeTypes.isAnimatedImage(path);
            params.overwrite = FeatureFlags2.canDecodeModern()
                    && MimeTypes.isTransparentImage(path);
            params.hidden = FeatureFlags2.canDecodeExtended()
                    && MimeTypes.isHdrImage(path);
            params.name = "" + FileEntry6.getSelected(req);
            int orientation = ImageUtils.downsampleFactor(item);
            String thumbPath = FileEntry6.getFirstIndex(req);
            // A local or streamable item can be opened as a container; comic, office, EPUB and
            // Mobi extraction require it, and otherwise yield a placeholder.
            boolean root = isLocal || ItemUtils.isStreamable(uri);
            // Disk caching needs the cache setting and a request that does not ignore the cache;
            // small generic local files clear it again further down.
            boolean cacheable = !ignoreCache && AppImpl.storage.isCacheThumbs();
            Option filter = ImageUtils.defaultFilter;
            String cacheId = fs.getCacheId();
            // The owner holds this one-byte stream until a real stream is opened, each of which
            // replaces it, and finally sets it to null.
            if (owner != null)
                owner.setStream(new ByteStream(new byte[1]));

            /********************* Thumbnail provided by the file system *********************/
            boolean small;
            // A thumbnail path from the file system is tried first. small is false only for
            // category 16384 and is later passed to cropSquare.
            if (!StringUtils2.isEmpty(thumbPath)) {
                small = fid != 16384L;
                thumbData = fs.openThumbnail(scaleWidth, scaleHeight, thumbPath);
                if (owner != null)
                    owner.setStream(thumbData);

                holder = ImageUtils.decodeStream(params, thumbData, -1L, scaleWidth, scaleHeight, orientation);

                // After a failed decode, an item whose length equals sLargeFileLimit exactly and
                // whose thumbPath has a slash after index 0 has its size refreshed from the file
                // system. If the entry is gone, null is returned.
                if (holder == null && item.length() == sLargeFileLimit && thumbPath.indexOf('/') > 0) {
                    // Refresh the real size of the entry
                    FileEntry7 entry = item.getFileSystem().getEntry(item.getFullPath());
                    if (entry == null) {
                        return null;
                    }
                    item.size = entry.length();
                }
                if (holder == null) {
                    // Cleared so that the remote branch below, which may read thumbPath as its
                    // source, opens nothing instead of retrying the failed path.
                    thumbPath = null;
                }
            } else {
                small = false;
            }

            // Whether an error image is shown when nothing was decoded; also skips scaling
            boolean placeholder = false;
            if (holder == null) {
                /********************* Vector image stored as XML *********************/
                PeekStream bis = null;
                boolean vectorXml = false;
                // Only XML files under 1,024,000 bytes are peeked. bis is assigned to thumbData so
                // the finally block closes it even when it is not a vector.
                if ("xml".equalsIgnoreCase(path) && item.length() < 1024000L) {
                    bis = new PeekStream(item.openStream(0L), item.getReadSize());
                    thumbData = bis;
                    vectorXml = IntentHelper.canParseAsXml(bis, (int) item.length());
                }

                if (vectorXml) {
                    if (owner != null)
                        owner.setStream(bis);
                    holder = ImageUtils.wrap(ImageUtils.decodeVector(bis, scaleWidth, scaleHeight));
                } else if (MimeTypes.isComicArchive(path)) {
                    if (root) {
                        try {
                            List files = ImageViewerActivity.list(
                                    EncryptionChecker.openFresh(uri), uri, Thread.currentThread());
                            if (!files.isEmpty()) {
                                FileEntry7 entry = (FileEntry7) files.get(0);
                                InputStream isCover = entry.openStream(0L);
                                thumbData = isCover;
                                if (owner != null)
                                    owner.setStream(isCover);
                                holder = ImageUtils.decodeStream(params, isCover, entry.length(),
                                        scaleWidth, scaleHeight, orientation);
                            }
                        } catch (Throwable e) {
                            AppLogger.debugTagged("THUMB_LOADER", StringUtils.describe(e));
                        }
                    } else {
                        placeholder = true;
                    }
                    /********************* ODT/DOCX *********************/
                } else if (MimeTypes.isOfficeDocument(path)) {
                    if (root) {
                        try {
                            // ODT files use the first entry ApkFileFilter collects from
                            // "/Thumbnails". Other office files split the "/word" entries into
                            // images and documents through EntryVisitor, preferring the first
                            // image.
                            if ("odt".equals(path)) {
                                ArrayList thumbs = new ArrayList<>();
                                AppUtils3.listFiles(StringUtils2.joinPath(uri, "/Thumbnails"),
                                        new ApkFileFilter(thumbs));
                                if (thumbs.size() > 0) {
                                    FileEntry7 item2 = (FileEntry7) thumbs.get(0);
                                    InputStream isCover = item2.openStream(0L);
                                    thumbData = isCover;
                                    if (owner != null)
                                        owner.setStream(isCover);
                                    holder = ImageUtils.decodeStream(params, isCover,
                                            item2.length(), scaleWidth, scaleHeight, orientation);
                                }
                            } else {
                                ArrayList documents = new ArrayList<>();
                                ArrayList images = new ArrayList<>();
                                AppUtils3.listFiles(StringUtils2.joinPath(uri, "/word"),
                                        new EntryVisitor(images, documents));
                                if (!images.isEmpty()) {
                                    FileEntry7 item2 = (FileEntry7) images.get(0);
                                    InputStream isCover = item2.openStream(0L);
                                    thumbData = isCover;
                                    if (owner != null)
                                        owner.setStream(isCover);
                                    holder = ImageUtils.decodeStream(params, isCover,
                                            item2.length(), scaleWidth, scaleHeight, orientation);
                                } else if (!documents.isEmpty()) {
                                    // Render the document text
                                    FileEntry7 item2 = (FileEntry7) documents.get(0);
                                    InputStream isCover = item2.openStream(0L);
                                    thumbData = isCover;
                                    if (owner != null)
                                        owner.setStream(isCover);
                                    // The text is extracted from the document XML with the
                                    // arguments given, stripped of tags and drawn in dark gray
                                    // with text size scaleWidth / 20, for example 6 at a width of
                                    // 120.
                                    holder = ImageUtils.wrap(ImageUtils.renderText(new android.text.SpannedString(
                                            ViewUtils.stripTags(XmlTextExtractor.extract(isCover,
                                                    AppUtils4.defaultCharset, item2.getReadSize(), 20, "<w:r"))),
                                            scaleWidth, scaleHeight, scaleWidth / 20, android.graphics.Color.DKGRAY));
                                }
                            }
                        } catch (Throwable e) {
                            AppLogger.debugTagged("THUMB_LOADER", StringUtils.describe(e));
                        }
                    } else {
                        placeholder = true;
                    }
                    /********************* EPUB *********************/
                } else if ("epub".equalsIgnoreCase(path)) {
                    // EPUB covers are read only for sizes from 15360 bytes up to below
                    // Integer.MAX_VALUE. Raw cover bytes are decoded at target size, else the
                    // ready cover bitmap is wrapped.
                    if (root
                            && item.length() >= 15360L
                            && item.length() < Integer.MAX_VALUE) {
                        try {
                            FolderIndex ug = FolderIndex
                                    .load(item, 8, scaleWidth, scaleHeight);
                            if (ug != null) {
                                byte[] data = ug.coverBytes;
                                if (data != null) {
                                    holder = ImageUtils.decodeByteArray(scaleWidth, scaleHeight,
                                            data);
                                } else {
                                    Bitmap cvr = ug.coverBitmap;
                                    if (cvr != null)
                                        holder = ImageUtils.wrap(cvr);
                                }
                            }
                        } catch (Throwable e) {
                            AppLogger.debugTagged("THUMB_LOADER", StringUtils.describe(e));
                        }
                    } else {
                        placeholder = true;
                    }
                    /********************* Mobi *********************/
                } else if (MimeTypes.isMobi(path)) {
                    // Same size window as EPUB; the Mobi cover is decoded only when getData
                    // returns bytes after load.
                    if (root
                            && item.length() >= 15360L
                            && item.length() < Integer.MAX_VALUE) {
                        try {
                            MobiBook u = new MobiBook();
                            u.load(item, 1);
                            if (u.getData() != null) {
                                holder = ImageUtils.decodeByteArray(scaleWidth, scaleHeight,
                                        u.getData());
                            }
                        } catch (Throwable e) {
                            AppLogger.debugTagged("THUMB_LOADER", StringUtils.describe(e));
                        }
                    } else {
                        placeholder = true;
                    }
                    /********************* FB2 *********************/
                } else if ("fb2".equalsIgnoreCase(path)) {
                    // No thumbnail is extracted from FB2 files
                    /********************* Font *********************/
                } else if (MimeTypes.isFont(path)) {
                    // On a virtual file system fonts get a placeholder. Otherwise a loaded
                    // typeface draws the extension as a label, which is not a cover and must not
                    // be cropped. Load errors are swallowed.
                    if (fs.isVirtual()) {
                        placeholder = true;
                    } else if (isLocal || root) {
                        try {
                            Typeface f = TypeProbe.loadTypeface(item);
                            if (f != null) {
                                holder = ImageUtils.wrap(ImageUtils
                                        .createTextIcon(StringUtils2.capitalizeWords(item.ext),
                                                1001, ImageUtils.labelBackground,
                                                f,
                                                4,
                                                scaleWidth,
                                                scaleHeight));
                                fromCover.set(false);
                                cropThumbs = false;
                            }
                        } catch (Throwable t) {
                        }
                    }
                    /********************* PDF *********************/
                } else if (MimeTypes.isPdf(path)) {
                    // Without the PDF add-on this branch does nothing and the result is null.
                    // Sizes must be at least 2048 bytes and below Integer.MAX_VALUE, otherwise a
                    // placeholder is used.
                    if (Addons.pdf.isInstalled()) {
                        if (item.length() >= 2048L && item.length() < Integer.MAX_VALUE) {
                            File nfile = null;
                            String source = uri;
                            boolean failed = false;
                            try {
                                if (!isLocal) {
                                    // Remote files are copied to a temp file first
                                    FileEntry9 plugin = AppImpl.zipHelper.getEntry(14, source);
                                    if (plugin != null && (root
                                            || plugin.getBoolean("thumbnail")
                                            || plugin.getBoolean("pdf_thumbnail")
                                            || item.length() <= 1048576L)) {
                                        nfile = item.toTempFile();
                                        source = nfile.getPath();
                                    } else {
                                        nfile = null;
                                        source = null;
                                    }
                                }
                                PdfDocumentBridge doc2 = new PdfDocumentBridge();
                                if (source != null) {
                                    small = true;
                                    holder = ImageUtils.wrap(doc2.loadThumbnail(activity.getBaseContext(),
                                            item.getDisplayName(), FileProvider
                                                    .buildUri(SdFileSystem.toFile(source)), scaleWidth, scaleHeight));
                                }
                            } catch (Throwable e) {
                                failed = true;
                            }
                            // Runs whether or not rendering succeeded. nfile is still null for
                            // local files and for skipped remote ones.
                            SdFileSystem.delete(nfile, false);
                            placeholder = failed;
                        } else {
                            placeholder = true;
                        }
                    }
                } else if (fid == 32768L) {
                    // For this category, a null load turns into a placeholder.
                    holder = ImageUtils.loadImageForEntry(item, scaleWidth, scaleHeight, false);
                    placeholder = holder == null;
                } else if (fid == 2097152L || fid == 16777216L || fid == 33554432L) {
                    // These three categories take the package icon from hiddenPath; icons are not
                    // cropped.
                    holder = ImageUtils.wrap(PackageHelper.getApkIcon(scaleWidth,
                            scaleHeight, hiddenPath));
                    cropThumbs = false;
                } else if (fid == 524288L) {
                    // The file system supplies a bitmap, which is scaled here and so excluded from
                    // cropping.
                    Bitmap bitmap = fs.getThumbnailBitmap(scaleWidth, scaleHeight, hiddenPath);
                    if (bitmap == null) {
                        placeholder = true;
                    } else {
                        holder = ImageUtils.wrap(ImageUtils.scaleBitmap(bitmap, scaleWidth, scaleHeight, true));
                        cropThumbs = false;
                    }
                } else if (fid == 65536L) {
                    // loadThumbnail receives cropThumbs itself, so cropping is turned off
                    // afterwards to avoid a second crop.
                    holder = ImageUtils.loadThumbnail(item, scaleWidth, scaleHeight, cropThumbs, renderUsingLibrary);
                    placeholder = holder == null;
                    cropThumbs = false;
                } else if (fid == 16384L) {
                    /********************* Read thumbnail from file content *********************/
                    boolean isPlainText = MimeTypes.isPlainText(path);
                    boolean isMarkup = MimeTypes.isMarkup(path);
                    boolean isSourceCode = "dds".equalsIgnoreCase(path);
                    boolean isSheet = "psd".equalsIgnoreCase(path);
                    boolean isSlides = "tga".equalsIgnoreCase(path);
                    boolean isVector = MimeTypes.isVectorImage(path) && Addons.image.isInstalled();
                    boolean isRaw = MimeTypes.isRawImage(path) && Addons.image.isInstalled();
                    boolean isExtra = MimeTypes.isExtraImage(path, item.getMimeType()) && Addons.image.isInstalled();
                    boolean needsReader = isPlainText || isMarkup || isSourceCode || isSheet || isSlides
                            || isVector || isRaw || isExtra;

                    if (isLocal) {
                        long origLen = item.length();
                        thumbData = item.openStream(0L);
                        if (owner != null)
                            owner.setStream(thumbData);
                        doc = needsReader ? TextReader.open(thumbData) : null;

                        if (isPlainText) {
                            holder = ImageUtils.wrap(ImageUtils.decodeIcon(doc, scaleWidth, scaleHeight));
                        } else if (isMarkup) {
                            holder = ImageUtils.wrap(ImageUtils.loadSvg(doc, scaleWidth, scaleHeight));
                        } else if (isSourceCode) {
                            holder = ImageUtils.wrap(ImageUtils.decodeDds(doc, scaleWidth, scaleHeight, orientation));
                        } else if (isSheet) {
                            holder = ImageUtils.wrap(ImageUtils.decodePsd(doc, scaleWidth, scaleHeight));
                        } else if (isSlides) {
                            holder = ImageUtils.wrap(ImageUtils.decodeTarga(doc, scaleWidth, scaleHeight));
                        } else if (isRaw) {
                            holder = ImageUtils.decodeWebp(doc, origLen, scaleWidth, scaleHeight, orientation, filter);
                        } else if (isExtra) {
                            holder = ImageUtils.decodeLayeredImage(doc, scaleWidth, scaleHeight);
                        } else if (isVector) {
                            holder = ImageUtils.loadImage(doc, item, scaleWidth, scaleHeight);
                        } else {
                            holder = ImageUtils.decodeStream(params, thumbData, origLen, scaleWidth, scaleHeight, orientation);
                            // Small files are not cached on disk
                            if (item.length() < sLargeFileLimit && item.length() > 0L) {
                                cacheable = false;
                            }
                        }
                    } else {
                        HashMap schemes = CloudSchemeRegistry.cache;
                        AlgorithmId info = CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(new ErrorReporter2(hiddenPath)));
                        // Without a cloud provider the type defaults to 53. The listed codes and
                        // shared-link file systems read thumbnails from hiddenPath directly;
                        // public providers use the decoded hiddenPath, and other providers use
                        // thumbPath.
                        int type = info == null ? 53 : info.code;
                        boolean direct = type == 49 || type == 5 || type == 6 || type == 7
                                || type == 0 || type == 1 || type == 2
                                || type == 3 || fs instanceof SharedLinkFileSystem;
                        String source = hiddenPath;
                        if (!direct) {
                            source = info != null && info.isPublic ? IoUtils.decode(hiddenPath) : thumbPath;
                        }
                        boolean encoded = !direct && info != null && info.isPublic;
                        thumbData = !StringUtils2.isEmpty(source)
                                ? fs.openThumbnail(scaleWidth, scaleHeight, source) : null;
                        if (owner != null)
                            owner.setStream(thumbData);
                        doc = needsReader ? TextReader.open(thumbData) : null;

                        if (thumbData != null) {
                            // Public-provider streams are decoded as plain images whatever the
                            // extension.
                            if (encoded) {
                                holder = ImageUtils.decodeStream(params, thumbData, -1L, scaleWidth, scaleHeight, orientation);
                            } else if (isPlainText) {
                                holder = ImageUtils.wrap(ImageUtils.decodeIcon(doc, scaleWidth, scaleHeight));
                            } else if (isMarkup) {
                                holder = ImageUtils.wrap(ImageUtils.loadSvg(doc, scaleWidth, scaleHeight));
                            } else if (isSourceCode) {
                                holder = ImageUtils.wrap(ImageUtils.decodeDds(doc, scaleWidth, scaleHeight, orientation));
                            } else if (isSheet) {
                                holder = ImageUtils.wrap(ImageUtils.decodePsd(doc, scaleWidth, scaleHeight));
                            } else if (isSlides) {
                                holder = ImageUtils.wrap(ImageUtils.decodeTarga(doc, scaleWidth, scaleHeight));
                            } else if (isRaw) {
                                holder = ImageUtils.decodeWebp(doc, -1L, scaleWidth, scaleHeight, orientation, filter);
                            } else if (isExtra) {
                                holder = ImageUtils.decodeLayeredImage(doc, scaleWidth, scaleHeight);
                            } else if (isVector) {
                                holder = ImageUtils.loadImage(doc, FileEntry7.fromPath(source, fs), scaleWidth, scaleHeight);
                            } else {
                                holder = ImageUtils.decodeStream(params, thumbData, -1L, scaleWidth, scaleHeight, orientation);
                            }
                        }
                    }

                    // Cancel crop for proper alpha blending
                    if (holder != null
                            && !holder.fixedSize
                            && ThemeUtils.thumbRadius > 0.0F
                            && AppImpl.storage.isCropThumbs()
                            && holder.bitmap.hasAlpha()) {
                        holder = ImageUtils.flattenOnBackground(holder.bitmap);
                    }
                } else {
                    /****************** Generate thumbnail using the extension *******************/
                    holder = ImageUtils.wrap(ImageUtils
                            .createTextIcon(
                                    StringUtils2.capitalizeWords(item.ext),
                                    1001,
                                    ImageUtils.labelBackground,
                                    null,
                                    4, scaleWidth,
                                    scaleHeight));
                    fromCover.set(false);
                }
            }

            // A placeholder is used only when no branch produced a bitmap.
            if (holder == null && placeholder) {
                holder = ImageUtils.wrap(ImageUtils.createPlaceholder());
            }
            if (holder == null) {
                return null;
            }

            // On devices that need the bitmap fix, transparent pixels force the alpha flag so they
            // are drawn as transparent.
            if (FeatureFlags2.needsBitmapFix()
                    && ImageUtils.hasTransparentPixels(
                    holder.bitmap)) {
                holder.bitmap.setHasAlpha(true);
            }
            if (!placeholder) {
                Bitmap bmp = holder.bitmap;
                if (cropThumbs) {
                    // The bitmap is cropped square, then scaled to exactly scaleWidth by
                    // scaleHeight. The intermediate is recycled only when createScaledBitmap
                    // returned a new bitmap, since for equal sizes it can return its input.
                    Bitmap cropped = ImageUtils.cropSquare(bmp, small);
                    Bitmap scaled = Bitmap.createScaledBitmap(cropped, scaleWidth, scaleHeight, true);
                    if (cropped != scaled) {
                        ImageUtils.recycleBitmap(cropped);
                    }
                    holder = ImageUtils.wrap(scaled);
                } else {
                    holder = ImageUtils.wrap(ImageUtils.scaleBitmap(bmp, scaleWidth, scaleHeight, true));
                }
            }

            // Cache thumbnail for later use
            if (cacheable) {
                SettingsFlags cacheParams = new SettingsFlags();
                if (FeatureFlags2.isMultiCore()) {
                    ensureSinglePool();
                    singlePool.execute(new DispatchTask3(holder, key, cacheParams, cacheId, (byte) 14));
                } else if (remote) {
                    cacheAndDisplay(holder, key, cacheParams, false, cacheId);
                } else {
                    holder = cacheAndDisplay(holder, key, cacheParams, true, cacheId);
                }
            }

            // A read failure recorded by the TextReader discards even a decoded bitmap, so a
            // partial read is never shown.
            if (doc != null && doc.failure != null) {
                if (holder != null) {
                    holder.release();
                }
                return null;
            }
            return holder;
        } catch (Throwable e) {
            // Any throwable is logged, the partly built bitmap is recycled, and null is returned.
            AppLogger.errorFormat("THUMB_LOADER", "CREATE", StringUtils.describe(e));
            if (holder != null) {
                ImageUtils.recycleBitmap(holder.bitmap);
            }
            return null;
        } finally {
            // Close stream
            if (owner != null)
                owner.setStream(null);
            // Runs on every path, including the early returns above, so the owner never keeps a
            // stream that has been closed.
            IoUtils.closeQuietly(thumbData);
            if (doc != null)
                doc.close();
        }
    }

    /**
     * Retrieve the currently cached Bitmap.
     *
     * @param selected id
     * @return the cached bitmap or null
     */
    public final Bitmap getFromMemory(long selected) {
        // The lock matches putInMemory; null is returned for ids that were never stored or were
        // cleared.
        BitmapRef pdr;
        synchronized (memoryCache) {
            pdr = (BitmapRef) memoryCache.get(selected);
        }
        return pdr != null ? pdr.holder.bitmap : null;
    }

    /**
     * Releases the cached bitmap for the given id.
     */
    public final void removeFromMemory(long selector) {
        // Ensure selector is valid
        if (selector == -1) {
            // -1 is the tag that requestThumbnailInternal also rejects.
            return;
        }

        BitmapRef pd;
        synchronized (memoryCache) {
            // Only the BitmapRef is released; the entry stays in the map.
            pd = (BitmapRef) memoryCache.get(selector);
        }
        if (pd != null) {
            pd.release();
        }
    }

    public final void loadFolderIcon(FileEntry7 item, RequestContext owner, long selected, int expanded) {
        // Folder icons use their own memory key, the tag plus 11; for tag 500 that is 511.
        final long name = selected + 11;
        Bitmap bmp = getFromMemory(name);
        if (bmp != null) {
            if (!ImageUtils.isPlaceholder(bmp)) {
                owner.setBackgroundThumb(ViewUtils.toDrawable(bmp), false);
            }
        } else {
            boolean canCache = false;
            // A background decode is queued only for readable directories on file systems with
            // folder-icon support (local ones only under "/storage/"). Virtual, remote, EncFS,
            // gocryptfs and restricted paths are excluded, and the directory must exist.
            if (item.isDirectory && item.canRead) {
                AbstractFileSystem vfs = item.getFileSystem();
                if ((vfs.supportsFolderIcons() && (!item.isLocal || item.getPath()
                        .startsWith("/storage/")))) {

                    if (!vfs.isVirtual() && !(vfs instanceof EncfsExplorer) && !(vfs instanceof GocryptFsExplorer)) {
                        if (!vfs.isRemote(null) && !AppImpl.volumeRegistry.isRestrictedPath(item.getPath(), true)) {
                            canCache = vfs.exists(item.getPath());
                        }
                    }
                }
            }
            if (canCache) {
                final String path = StringUtils2.joinPath(item.getPath(),
                        ".foldericon");
                ensureLoaderPool();
                ExecutorService pool = loaderPool;
                if (pool != null && !pool.isShutdown()) {
                    // If the ".foldericon" file is missing, the decode fails silently inside
                    // decodeFolderIcon and nothing is stored.
                    pool.execute(() -> decodeFolderIcon(this, path, item, expanded, name, owner));
                }
            }
        }
    }

    public final boolean requestThumbnail(RequestContext owner, String file, FileEntry7 item,
                                          long selected, ResultCallback4 onDisplay, boolean redirect) {
        // Directories are treated as cache-ignoring requests, which also triggers the folder-icon
        // load.
        return requestThumbnailInternal(owner, file, item, selected, onDisplay, item.isDirectory, redirect);
    }

    /**
     * Request thumbnail
     */
    public final boolean requestThumbnailInternal(RequestContext owner, String hiddenPath,
                                                  FileEntry7 item, long selected, ResultCallback4 onDisplay,
                                                  boolean ignoreCache, boolean redirect) {
        // Returns true only when a real bitmap was in memory and applied at once. Every queued or
        // rejected request returns false, and queued results arrive later through processRequest.
        try {
            // If disabled, dont do anything
            if (AppImpl.storage.isNoThumbnail()) {
                return false;
            }

            long name = owner.getThumbTag();

            // Ensure id is valid
            if (name == -1) {
                return false;
            }

            // Check the extension list; a trailing " #" makes it an exclusion list
            String list = AppImpl.storage.thumbExtensions;
            if (list == null) {
                list = SettingsStore.normalizeKeywords(AppImpl.storage.prefs.getString("thumb_ext", ""));
                AppImpl.storage.thumbExtensions = list;
            }
            if (!StringUtils2.isEmpty(list)) {
                // A list such as "jpg png" admits only those extensions, while "jpg png #"
                // excludes them. Padding both sides with spaces makes matching whole-word, so "jp"
                // does not match "jpg".
                boolean black = list.endsWith(" #");
                if (black)
                    list = list.substring(0, list.length() - 2);
                if ((!black && !(" " + list + " ").contains(" "
                        + item.ext.toLowerCase(Locale.ROOT) + " "))
                        ||
                        ((black && (" " + list + " ").contains(" "
                                + item.ext.toLowerCase(Locale.ROOT) + " ")))) {
                    return false;
                }
            }

            int orientation = ImageUtils.downsampleFactor(item);

            // For cache-ignoring requests on platforms that support it, the folder icon is also
            // loaded before the memory check.
            if (ignoreCache) {
                if (FeatureFlags2.canDecodeModern()) {
                    loadFolderIcon(item, owner, name, orientation);
                }
            }

            // Is the bitmap in memcache?
            Bitmap bmp = getFromMemory(name);
            if (bmp != null) {
                // A placeholder in memory means decoding already failed, so no new request is
                // made.
                if (ImageUtils.isPlaceholder(bmp)) {
                    return false;
                }
                if (onDisplay != null) {
                    onDisplay.accept(owner);
                }
                owner.setBitmap(true, bmp, false, ignoreCache, true);
                return true;
            }

            // Empty paths and items under "/data/overlays/" or the app's own data directory are
            // not thumbnailed.
            if (StringUtils2.isEmpty(hiddenPath) || VolumeRegistry.isUnderPath(item.realPath, "/data/overlays/")
                    || VolumeRegistry
                    .isUnderPath(item.realPath,
                            AppUtils4.appContext.getApplicationInfo().dataDir)) {
                return false;
            }

            // Special files are decoded directly
            if (hiddenPath.endsWith("/.foldericon")
                    || hiddenPath.endsWith("/.preview")) {
                if (item.isDirectory) {
                    return false;
                }
                // Offload to background loader
                final int expanded = orientation;
                ensureLoaderPool();
                final ExecutorService pool7 = loaderPool;
                if (pool7 != null && !pool7.isShutdown()) {
                    pool7.execute(
                            () -> loadDirectThumbnail(this, hiddenPath, expanded,
                                    owner, selected, name,
                                    onDisplay));
                }
                return false;
            }

            // Make sure thumbnails are supported in the path
            if (!item.getFileSystem().isSupported(item.realPath)) {
                return false;
            }

            // Items with no extension and no thumbnail URL have nothing to decode from.
            if (item.ext.length() == 0
                    && StringUtils2.isEmpty(item.thumbUrl)) {
                return false;
            }

            if (sLowMemory && !FeatureFlags2.allowsLowMemoryLoading()) {
                return false;
            }

            String type = item.thumbUrl;

            FileEntry6 req = new FileEntry6(owner, hiddenPath,
                    item, ignoreCache, name,
                    selected, type, true, onDisplay, redirect, false,
                    false);

            // The queue is capped: above 250 pending requests the oldest is dropped before the new
            // one is appended, so recently requested items win.
            if (taskQueue.size() > 250)
                // Discard the oldest request
                taskQueue.pollFirst();
            // Wake up existing worker or start new ones
            taskQueue.offerLast(req);
            // Workers are started before the pause flag is cleared. Paused workers resume on their
            // next 500 ms check and find the new request waiting.
            startWorkers();
            if (paused.get()) {
                paused.set(false);
            }

            return false;
        } catch (Throwable e) {
            // Failures are only logged, and the request reports false like any other non-immediate
            // result.
            AppLogger.errorFormat("THUMB_LOADER", "LOAD", "*** Important! ***************\n"
                    + StringUtils.describe(e)
                    + "\n******************************");
            return false;
        }
    }

    public final boolean requestThumbnailNoCallback(RequestContext owner, String file,
                                                    FileEntry7 item, long selected, boolean redirect) {
        // Always treated as cache-ignoring, with no display callback.
        return requestThumbnailInternal(owner, file, item, selected, null, true, redirect);
    }

    public final boolean requestThumbnailIfPaused(RequestContext owner, String file,
                                                  FileEntry7 item, long selected, boolean redirect) {
        // Same as requestThumbnail but without a display callback; it does not check the paused
        // flag itself.
        return requestThumbnailInternal(owner, file, item, selected, null, item.isDirectory, redirect);
    }
}
