/*
 * A background loader fills file-list entries with thumbnails, previews or volume space figures.
 * enqueue puts a LoadRequest on a bounded deque and starts or tops up a fixed pool of worker
 * loops. Each loop takes jobs and runs load, which may hand the job to a second prefetch pool for
 * publish. Entry flag bits track a job's stages: 2 while it is queued or loading, 4 once loaded, 8
 * while a prefetch is pending, 0x10 once prepared. Every stage first checks isCurrent and returns
 * early for an item that has been rebound. reset empties the queue and stops both pools.
 */
package libs;

import com.fenbemex.AppImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class DataLoader {
    /**
     * 1 on a single core and 2 on a multi-core device that is not high-end. Otherwise it is half
     * the CPU count passed through AppUtils4.clampInt with bounds 1 and 6, so 8 CPUs give 4.
     */
    public static final int MAX_THREADS;
    static {
        int nThreads = 1;
        if (DeviceInfo.isMultiCore()) {
            nThreads = !DeviceInfo.isHighEnd() ? 2 : AppUtils4.clampInt(1, 6, DeviceInfo.cpuCount() / 2);
        }
        MAX_THREADS = nThreads;
    }

    public ExecutorService executor;
    public ExecutorService prefetchExecutor;
    public final java.util.concurrent.LinkedBlockingDeque queue = new java.util.concurrent.LinkedBlockingDeque();

    /**
     * Starts true, so no worker runs until enqueue clears it; reset sets it again, and each worker
     * loop then exits.
     */
    public final AtomicBoolean shutdown = new AtomicBoolean(true);
    /**
     * While set, workers poll every 500 ms instead of taking jobs.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Counts worker loops that are running; enqueue compares it with MAX_THREADS to decide how
     * many more to submit.
     */
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final ActionRunnable2 workerTask = new ActionRunnable2(this, (byte) 5);
    public TypedHelper viewer;

    /**
     * True only while the entry's thumbTag equals the item's current tag. A mismatch means the
     * item now shows something else, so the job's result must not be applied.
     */
    public static boolean isCurrent(final LoadRequest job) {
        return LoadRequest.entry(job).thumbTag == LoadRequest.item(job).getThumbTag();
    }

    /**
     * Checks shutdown and staleness both before and after prepare, since either can change while
     * prepare runs. The finally clears bit 8 on every exit path, ending the pending state that
     * load set before submitting.
     */
    public static void publish(final DataLoader d, final LoadRequest job) {
        final AtomicBoolean shutdown = d.shutdown;
        try {
            if (shutdown.get() || !isCurrent(job)) {
                return;
            }

            prepare(job);

            if (shutdown.get() || !isCurrent(job)) {
                return;
            }

            LoadRequest.entry(job).flags |= 0x10;

            if (isCurrent(job)) {
                d.viewer.updateViewInfo(LoadRequest.entry(job), LoadRequest.item(job));
            }
        } finally {
            LoadRequest.entry(job).flags &= ~8;
        }
    }

    public static void prepare(final LoadRequest job) {
        // Directories get a thumbnail update only when the item is not highlighted and no task is
        // pending; files get a preview load instead.
        if (LoadRequest.entry(job).isDirectory && !LoadRequest.item(job).highlighted && LoadRequest.entry(job).pendingTask == null) {
            ThumbnailUpdater.update(LoadRequest.entry(job), LoadRequest.entry(job).key, !LoadRequest.item(job).pendingRefresh, true);

        }

        if (!LoadRequest.entry(job).isDirectory) {
            FileListLoader.loadPreview(LoadRequest.datagram(job), LoadRequest.entry(job), LoadRequest.entry(job).getParentPath());
        }
    }

    public final void load(final LoadRequest job) {
        boolean loaded = false;
        try {
            // A stale job clears its queued and prefetch bits and stops; the finally clears bit 2
            // again, which is harmless.
            if (!isCurrent(job)) {
                LoadRequest.entry(job).flags &= ~2;
                LoadRequest.entry(job).flags &= ~8;
                return;
            }
            if (!LoadRequest.forced(job)) {
                if (LoadRequest.entry(job).isDirectory && LoadRequest.item(job).isShown()) {
                    TypedHelper.refreshIfWaiting(LoadRequest.entry(job), LoadRequest.item(job), LoadRequest.fromCache(job), false);
                }
            }
            // Volume directories use cached space info. They query the file system only when the
            // cache is missing or reports zero total, no refresh is pending, and the path is
            // neither a URL nor a special path.
            if (LoadRequest.entry(job).isDirectory && AppImpl.volumeRegistry.getVolume(LoadRequest.entry(job).path) != null) {
                final java.lang.String path = LoadRequest.entry(job).path;
                final AbstractFileSystem fs = EncryptionChecker.get(path);
                SpaceInfo fsStats = fs.cachedSpaceInfo(path);
                if ((fsStats == null || fsStats.total <= 0) && !LoadRequest.item(job).pendingRefresh && !FileUrlCheck.isUrl(path) && !StringUtils2.isSpecialPath(path)) {
                    fsStats = fs.spaceInfo(path, true);
                }

                if (fsStats != null) {
                    LoadRequest.entry(job).totalSpace = fsStats.total;
                    LoadRequest.entry(job).freeSpace = fsStats.free;
                    loaded = true;
                }
            }

            // Thumbnail decoding runs only when no space info was found.
            if (!loaded) {
                loaded = ThumbnailUpdater.decode(LoadRequest.entry(job), LoadRequest.item(job), viewer, LoadRequest.fromCache(job), LoadRequest.fromServer(job), LoadRequest.forced(job));
            }

            LoadRequest.entry(job).flags |= 4;

            if (isCurrent(job)) {
                viewer.updateViewInfo(LoadRequest.entry(job), LoadRequest.item(job));
            }

            // Read into a local because reset can null the field from another thread.
            final ExecutorService prefetch = prefetchExecutor;
            if (prefetch != null) {
                // Bit 8 is set before submitting and cleared again if the pool rejects the task,
                // as it does after shutdownNow, or if no pool exists.
                LoadRequest.entry(job).flags |= 8;
                try {
                    prefetch.execute(new DispatchTask(this, job, (byte) 7));
                } catch (final java.util.concurrent.RejectedExecutionException rejected) {
                    LoadRequest.entry(job).flags &= ~8;
                }
            } else {
                LoadRequest.entry(job).flags &= ~8;
            }
        } catch (final InterruptedException ignored) {
        } catch (final Throwable e) {
            AppLogger.debugTagged("DATA_LOADER", StringUtils.toMessage(e));
            // After a failure the item is refreshed only if data was already loaded and it is
            // still shown.
            if (loaded && LoadRequest.item(job).isShown()) {
                TypedHelper.refreshIfWaiting(LoadRequest.entry(job), LoadRequest.item(job), LoadRequest.fromCache(job), false);
            }
        } finally {
            LoadRequest.entry(job).flags &= ~2;
        }
    }

    public final void workerLoop() {
        // Worker threads run at background priority so loading does not compete with the UI
        // thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        activeCount.incrementAndGet();
        try {
            while (!shutdown.get()) {
                if (paused.get()) {
                    try {
                        Thread.sleep(500);
                    } catch (final Throwable ignored) {
                    }
                    continue;
                }

                try {
                    // Blocks until a job arrives; shutdownNow interrupts this wait, and the loop
                    // then returns.
                    final LoadRequest job = (LoadRequest) queue.take();
                    if (job == null) {
                        return;
                    }
                    load(job);
                } catch (final InterruptedException ignored) {
                    return;
                }
            }
        } finally {
            // Runs on every exit so enqueue's count of running loops stays accurate.
            activeCount.decrementAndGet();
        }
    }

    public final void enqueue(final FileEntry7 entry, final GridItemView item, final boolean isLowLight, final boolean fromCache, final boolean fromServer, final ViewCache datagram, final long srcTag) {
        // Bit 2 marks the entry as queued until load finishes or the job is dropped.
        entry.flags |= 2;

        final LoadRequest job = new LoadRequest(entry, item, isLowLight, fromCache, fromServer, datagram, srcTag);
        // Past 250 queued jobs the oldest is dropped and its queued bit cleared, so the newest
        // requests win.
        if (queue.size() > 250) {
            final LoadRequest expiredJob = (LoadRequest) queue.pollFirst();
            if (expiredJob != null) {
                LoadRequest.entry(expiredJob).flags &= ~2;
            }
        }
        queue.offerLast(job);

        synchronized (this) {
            // Submits enough workerTask runs to bring running loops up to MAX_THREADS: with 4
            // allowed and 1 running, 3 are submitted. Runs submitted but not yet started are not
            // counted, so they wait in the fixed pool.
            if ((executor == null || executor.isShutdown() || activeCount.get() < MAX_THREADS) && (!shutdown.get() || !queue.isEmpty())) {
                shutdown.set(false);
                // Pools are created lazily here and again after reset, which nulls them.
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newFixedThreadPool(MAX_THREADS, new NamedThreadFactory2("DataLoader", true));
                }
                if (prefetchExecutor == null || prefetchExecutor.isShutdown()) {
                    prefetchExecutor = Executors.newFixedThreadPool(MAX_THREADS, new NamedThreadFactory2("DataPrefetch", true));
                }
                for (int i = 0, newThreadNum = MAX_THREADS - activeCount.get(); i < newThreadNum; i++) {
                    executor.execute(workerTask);
                }

            }
        }
        if (paused.get()) {
        } else {
            paused.set(false);
        }
    }

    /**
     * Synchronized with enqueue's block, so pools are not recreated halfway through. shutdownNow
     * interrupts blocked workers, and the next enqueue starts fresh pools.
     */
    public final synchronized void reset() {
        queue.clear();
        shutdown.set(true);
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (prefetchExecutor != null) {
            prefetchExecutor.shutdownNow();
            prefetchExecutor = null;
        }
        paused.set(false);
    }
}
