/*
 * Runs one file operation on a worker thread and tracks its progress, pause state and result.
 * Items are gathered with addItems; run() then resets per-run state, picks a path by the action
 * code (archive extraction, batch handling, session preparation, or a per-item loop calling the
 * matching env method) and, in its finally block, releases the job, closes open records, logs the
 * outcome and posts the result notification. begin and pause share lock and resumeCondition with
 * waitWhilePaused. abort and isCancelled share the aborted flag and the worker thread's interrupt
 * status. Progress totals follow either item counts or byte counts, as chosen by useAlt.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.services.OperationService;

import exceptions.CorruptedException;
import exceptions.EncfsLockedException;
import exceptions.GocryptFsLockedException;
import exceptions.IllegalCharsException;
import exceptions.InternalLockException;
import exceptions.InvalidArgumentException;
import exceptions.LollipopStorageAccessDeniedException;
import exceptions.LongFileNameException;
import exceptions.NotExistsException;
import exceptions.NotSupportedException;
import exceptions.PermissionDeniedException;
import exceptions.StartupLockedException;
import exceptions.UnauthorizedException;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * run() is the body executed on the worker thread. future, when set, is looked up in the
 * registry's futures set by isFutureActive to tell whether the submission is still live.
 */
public final class ArchiveJob implements Runnable {

    /**
     * Cleared by reset unless restored is set.
     */
    public boolean resumed;
    public java.lang.String label;
    public long progress;
    public long totalCount;
    public long total;
    public java.lang.String statusText;
    /**
     * Set by reset to the thread that calls it; isCancelled treats a null worker as cancelled, so
     * a job that never ran counts as cancelled.
     */
    public Thread worker;
    public java.lang.String rootPath;
    public long queuedSize;
    public AbstractFileSystem fileSystem;
    public boolean persistent;
    public java.lang.String prefix;
    public java.lang.String name;
    /**
     * When true, reset keeps taskId, hasCustom, resumed, phaseA and phaseB from the previous run,
     * and run() releases the job at the end.
     */
    public boolean restored;
    public int taskId;
    public boolean skipped;
    /**
     * When set, run() releases the job after a successful pass and passes the flag on to
     * notifyFinished.
     */
    public boolean notifyOnly;
    public boolean aborted;
    /**
     * Thread started by run() for the TH_CALC step; interrupted in run()'s finally block so it
     * cannot outlive the job.
     */
    public WorkerThread helperThread;
    public java.lang.Object extra;
    public Properties options;
    public AtomicInteger scanCounter;
    public AtomicInteger itemCounter;
    public long bytesDone;
    public java.util.Set selected;
    /**
     * Nonzero only while run() is in progress: reset sets it to the current time and the end of
     * run() sets it back to zero, which isStarted relies on.
     */
    public long taskStart;
    public long totalBytes;
    public java.lang.String message;
    /**
     * Set when ActionNames.shouldMarkMissing reports an item; for actions 2, 3 and 4 it makes
     * run() reload zipHelper at the end.
     */
    public boolean hadMissing;
    public java.lang.Object tag;
    public ConnectionSettings actionOptions;
    public boolean started;
    public Future future;
    /**
     * Result reported with the final notification; setFirstItem only fills it for single-item jobs
     * whose result is a file.
     */
    public FileEntry7 firstItem;
    /**
     * Selects the meaning of total: true means bytes (totalBytes), false means item count
     * (totalCount).
     */
    public boolean useAlt;
    /**
     * Read and written under lock; waitWhilePaused loops while it is true.
     */
    public boolean paused;
    public long lastTick;
    /**
     * Id of the job this one was split from; when positive, a successful run removes its first
     * item from that parent.
     */
    public int parentId;
    public boolean hasCustom;
    public long startMillis;
    public boolean stopping;
    public boolean active;
    /** Whether the tasks popup shows the job's items below it. */
    public boolean expanded;
    /** Items still to be reached by the current step. */
    public int remaining;
    /** Bytes of the files already copied; the current file's bytes count from here. */
    public long offset;
    /** The job's notification (a Notification, or its Builder), set by the registry. */
    public java.lang.Object notification;
    public final ActionNames env;
    public final ConcurrentHashMap cacheMap;
    /**
     * Closeables kept open by the operation; closeRecords closes and removes every value.
     */
    public final HashMap openRecords = new HashMap();
    public final HashMap pathMap;
    /**
     * Insertion-ordered set of the entries to process; addItems skips duplicates, and run()
     * iterates a copy or a filtered list of it.
     */
    public final LinkedHashSet items;
    /**
     * Parent paths of the added items, used by run() to decide whether remote tracing is also
     * needed.
     */
    public final LinkedHashSet links;
    /**
     * x counts added files and y counts added folders, as incremented by addItems.
     */
    public final android.graphics.Point fileCounts;
    /**
     * Totals shown in the result message through LocaleHelper.formatCount; reset zeroes both
     * coordinates.
     */
    public final android.graphics.Point totals;
    /**
     * Numbers the per-item log lines; reset swaps in a new instance, so a reference taken through
     * getCounter before a run does not see that run's counts.
     */
    public AtomicInteger counter;
    /**
     * phaseA and phaseB are compared with 7 by needsRescan; reset zeroes them unless the job is
     * restored.
     */
    public int phaseA;
    public int phaseB;
    public java.lang.String currentName;
    /**
     * Guards paused; resumeCondition is signalled by begin so waiters in waitWhilePaused wake
     * without waiting out their timeout.
     */
    public final ReentrantLock lock;
    public final Condition resumeCondition;
    /**
     * Taken from the registry's shared counter at construction, so each job gets the next number
     * of that counter.
     */
    public final int id;
    /**
     * Action code that selects the branch in run(), the progress messages and the result message.
     */
    public final int action;

    public ArchiveJob(ActionNames env, int action) {
        this.env = env;
        this.cacheMap = new ConcurrentHashMap();
        this.pathMap = new HashMap();
        this.items = new LinkedHashSet();
        this.links = new LinkedHashSet();
        this.fileCounts = new android.graphics.Point(0, 0);
        this.totals = new android.graphics.Point();
        this.counter = new AtomicInteger(0);
        this.phaseA = 0;
        this.phaseB = 0;
        this.currentName = "";
        this.lock = new ReentrantLock();
        this.resumeCondition = this.lock.newCondition();
        // incrementAndGet makes ids unique among jobs created from the same registry, even when
        // jobs are created on several threads.
        this.id = ((AtomicInteger) ((Registry) env.registry).counter).incrementAndGet();
        this.action = action;
    }

    // Static accessors
    public static Thread getWorker(ArchiveJob job) { return job.worker; }
    public static boolean isStopping(ArchiveJob job) { return job.stopping; }
    public static AbstractFileSystem getSession(ArchiveJob job) { return job.fileSystem; }
    public static LinkedHashSet getItems(ArchiveJob job) { return job.items; }
    public static boolean isAborted(ArchiveJob job) { return job.aborted; }
    public static long getLastTick(ArchiveJob job) { return job.lastTick; }
    public static boolean isActive(ArchiveJob job) { return job.active; }
    public static android.graphics.Point getTotals(ArchiveJob job) { return job.totals; }
    public static AtomicInteger getCounter(ArchiveJob job) { return job.counter; }
    public static HashMap getOpenRecords(ArchiveJob job) { return job.openRecords; }
    public static HashMap getPathMap(ArchiveJob job) { return job.pathMap; }
    public static long getStartMillis(ArchiveJob job) { return job.startMillis; }
    public static void setStopping(ArchiveJob job, boolean v) { job.stopping = v; }
    public static void setNotifyOnly(ArchiveJob job, boolean v) { job.notifyOnly = v; }
    public static void setSession(ArchiveJob job, AbstractFileSystem v) { job.fileSystem = v; }
    public static void setLastTick(ArchiveJob job, long v) { job.lastTick = v; }

    // Blocks while the job is paused; an interrupt aborts the job.
    public static void waitWhilePaused(ArchiveJob job) {
        // The wait uses 500 ms slices and re-checks paused on each pass, so a resume that signals
        // before the await begins delays the worker by at most that slice.
        ReentrantLock lock = job.lock;
        lock.lock();
        try {
            while (job.paused) {
                job.resumeCondition.await(500L, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // await clears the interrupt status when it throws; abort interrupts the worker again
            // and sets aborted, so later isCancelled checks still report cancellation.
            job.abort();
        } finally {
            lock.unlock();
        }
    }

    public static boolean checkSingleMode(ArchiveJob job) { return job.needsRescan(); }
    public static void resetState(ArchiveJob job) { job.reset(); }
    public static void setSelected(ArchiveJob job, java.util.Set v) { job.selected = v; }

    /**
     * Compares roots by reference: the list counts as one session only if every entry returns the
     * identical file system object as the first. An empty list throws IndexOutOfBoundsException at
     * get(0).
     */
    public static boolean allSameSession(ArrayList items) {
        FileEntry7 first = (FileEntry7) items.get(0);
        AbstractFileSystem session = first.getRoot();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            if (((FileEntry7) it.next()).getRoot() != session) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resumes the job: clears paused under the lock, tells the listener with dispatch code 15 and
     * wakes every thread blocked in waitWhilePaused. It also restarts the timing, with startMillis
     * and lastTick both set to now and progress set to zero.
     */
    public final void begin() {
        this.lastTick = this.startMillis = System.currentTimeMillis();
        this.progress = 0L;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            this.paused = false;
            ListenerHolder ql = (ListenerHolder) this.env.listener;
            ql.getHandler().post(new DispatchTask(ql, this, (byte) 15));
            this.resumeCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets paused under the same lock waitWhilePaused reads, so the worker stops at its next
     * waitWhilePaused call; it posts the same dispatch code 15 as begin so listeners refresh
     * either way.
     */
    public final void pause() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            this.paused = true;
            ListenerHolder ql = (ListenerHolder) this.env.listener;
            ql.getHandler().post(new DispatchTask(ql, this, (byte) 15));
        } finally {
            lock.unlock();
        }
    }

    /**
     * With the service connected, the registry shows the task notification first; the listener is
     * then told whether the service was disconnected, which is the second argument of notifyTask.
     */
    public final void reportStatus() {
        MiXServiceConnection dl = (MiXServiceConnection) this.env.dispatcher;
        if (dl.isConnected()) {
            ((Registry) this.env.registry).showTaskNotification(dl.service, this);
        }
        ((ListenerHolder) this.env.listener).notifyTask(this, !dl.isConnected());
    }

    /**
     * Must run on the thread that executes the job, because it records Thread.currentThread() as
     * worker; run() calls it before anything else.
     */
    public final void reset() {
        this.taskStart = System.currentTimeMillis();
        this.worker = Thread.currentThread();
        this.helperThread = null;
        this.hadMissing = false;
        this.scanCounter = null;
        this.itemCounter = null;
        this.openRecords.clear();
        this.pathMap.clear();
        this.started = false;
        this.aborted = false;
        this.paused = false;
        this.stopping = false;
        this.tag = null;
        this.total = 0L;
        this.totalCount = 0L;
        this.totalBytes = 0L;
        this.bytesDone = 0L;
        this.progress = 0L;
        if (!this.restored) {
            this.taskId = 0;
            this.hasCustom = false;
            this.resumed = false;
            this.phaseA = 0;
            this.phaseB = 0;
        }
        // totals is final and shared, so it is zeroed in place rather than replaced.
        android.graphics.Point point = this.totals;
        point.y = 0;
        point.x = 0;
        this.startMillis = 0L;
        this.lastTick = 0L;
        this.counter = new AtomicInteger(0);
        // Until applySize has counts, the status text uses an ellipsis as its placeholder detail.
        this.statusText = LocaleHelper.getProgressMessage(this.action, "\u2026");
        this.active = true;
    }

    /**
     * Copies the scan result into job, but posts the progress update for this job; run() passes
     * itself, so both are the same object there. Example: info.point (3, 2) and timestamp 4096
     * give totalCount 5, totalBytes 4096, and total 5 when useAlt is false or 4096 when it is
     * true.
     */
    public final void applySize(TouchTracker info, ArchiveJob job, boolean force) {
        android.graphics.Point counts = info.point;
        long count = counts.x + counts.y;
        job.totalCount = count;
        long size = job.totalBytes = info.timestamp;
        job.total = !job.useAlt ? count : size;
        job.statusText = LocaleHelper.getProgressMessage(job.action, count > 0L ? LocaleHelper.formatCount(counts, false) : "\u2026");
        // Progress is posted as 0 because the totals have just changed; force is passed through to
        // postProgress unchanged.
        this.env.postProgress(0L, this, force);
    }

    /**
     * Cancelled means aborted is set, or there is no worker thread, or that worker has been
     * interrupted; a job that reset has not yet run for therefore reads as cancelled.
     */
    public final boolean isCancelled() {
        if (!this.aborted) {
            Thread thread = this.worker;
            if (thread != null && !ThreadUtils.isInterrupted(thread)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The registry's futures set is read under its own monitor, so the check does not race with
     * threads that add or remove futures.
     */
    public final boolean isFutureActive() {
        Future future = this.future;
        if (future != null) {
            Registry registry = (Registry) this.env.registry;
            boolean contains;
            synchronized ((java.util.Set) registry.futures) {
                contains = ((java.util.Set) registry.futures).contains(future);
            }
            if (contains) {
                return true;
            }
        }
        return false;
    }

    /** Submitted to the pool and waiting there for a worker. */
    public final boolean isQueued() {
        return !this.started && isFutureActive();
    }

    /** Ends a job used as a token for a step outside the queue: its records are closed and it counts as cancelled from now on. */
    public final void finish() {
        this.active = false;
        this.aborted = true;
        closeRecords();
    }

    /**
     * Returns a snapshot, so callers may iterate it while addItems changes the original.
     */
    public final LinkedHashSet copyItems() {
        return new LinkedHashSet(this.items);
    }

    /**
     * Only the first result of a one-item job is kept; a null result or a folder leaves firstItem
     * unchanged.
     */
    public final void setFirstItem(FileEntry7 item) {
        if (item != null && !item.isFolder && this.items.size() == 1) {
            this.firstItem = item;
        }
    }

    /**
     * True while run() is executing, as taskStart is nonzero, or while the submitted future is
     * still listed by the registry.
     */
    public final boolean isStarted() {
        return this.taskStart > 0L || isFutureActive();
    }

    /**
     * Sets aborted first so isCancelled turns true at once, then cancels the submission with
     * interruption and calls get, ignoring whatever it throws. Finally it interrupts the worker
     * thread directly, which covers a job run without a future.
     */
    public final void abort() {
        this.aborted = true;
        Future future = this.future;
        if (future != null && !future.isDone() && !this.future.isCancelled()) {
            this.future.cancel(true);
            try {
                this.future.get();
            } catch (Throwable th2) {
                // waiting for the cancelled task only
            }
        }
        Thread thread = this.worker;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * True only for action 1 when either phase value is 7; run() then calls handleMissing after
     * the item loop and releases the job at the end.
     */
    public final boolean needsRescan() {
        return this.action == 1 && (this.phaseA == 7 || this.phaseB == 7);
    }

    @Override
    public final void run() {
        android.graphics.Point stats2 = this.totals;
        HashMap paths = this.pathMap;
        ListenerHolder chain = (ListenerHolder) this.env.listener;
        MiXServiceConnection dl = (MiXServiceConnection) this.env.dispatcher;
        Registry mgr = (Registry) this.env.registry;
        // reset records the current thread as worker; the timestamps set just after replace the
        // zeros reset leaves.
        reset();
        this.lastTick = this.startMillis = System.currentTimeMillis();
        this.started = true;
        TraceLog.begin("OPERATION");
        LinkedHashSet rawPaths = this.links;
        // Remote tracing is added when any parent path of the items, or the root path, is not
        // relative.
        if (!StringUtils2.allRelative(rawPaths) || !StringUtils2.isRelativePath(this.rootPath)) {
            TraceLog.beginRemote("OPERATION");
        }
        Logger3.infoTagged("OPERATION",
                "\u2500\u2500\u2500\u2500\u2500 Operation started \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        int pid = this.action;
        Logger3.infoTagged("OPERATION", "Action: ".concat(ActionNames.actionName(pid)));
        java.lang.String desc = "";
        boolean failed = false;
        try {
            java.lang.String root = this.rootPath;
            // A caller-supplied file system is kept; otherwise a non-empty rootPath is opened
            // through EncryptionChecker, and an empty one leaves fileSystem null.
            if (root != null && this.fileSystem == null) {
                this.fileSystem = !StringUtils2.isEmpty(root) ? EncryptionChecker.open(root, null, true, true) : null;
            }
            // The only_files option defaults to false; when true, the list is narrowed by
            // ActionNames.filesOnly before any branch sees it.
            boolean onlyFiles = this.options != null
                    && "true".equalsIgnoreCase(this.options.getProperty("only_files", "false"));
            ArrayList list = onlyFiles ? ActionNames.filesOnly(this.items) : new ArrayList(this.items);
            // The job stops here with NotSupportedException, described in the catch block as that
            // exception's message, unless the installer package name is non-empty and is contained
            // in AppUtils4.pendingItems.
            if (StringUtils2.isEmpty(PackageHelper.getInstallerName()) || !AppUtils4.pendingItems.contains(PackageHelper.getInstallerName())) {
                throw new NotSupportedException();
            }
            // Actions 2, 3, 4, 9, 10 and 11 measure progress in items; any other action measures
            // it in bytes. Action 2 may switch to bytes later if its rename path is not supported.
            this.useAlt = pid != 2 && pid != 3 && pid != 4 && pid != 11 && pid != 9 && pid != 10;
            int mode;
            // Only action 3 reads the delete mode: 0 without options, otherwise the parsed
            // property with -1 when parsing fails. Every other action uses mode 3, so for them
            // only the mode checks against 4 and 1 below matter.
            if (pid == 3) {
                Properties props = this.options;
                if (props == null) {
                    mode = 0;
                } else {
                    mode = AppUtils4.parseIntOr(-1, props.getProperty(RenameKeys.PROP_DELETE_MODE, RenameKeys.PROP_DEFAULT));
                }
            } else {
                mode = 3;
            }
            // The first entry decides for the whole list, so an empty list fails here with
            // IndexOutOfBoundsException, which the catch block reports as a failure.
            if (mode != 4 && FileUrlCheck.isVirtualPath(((FileEntry7) list.get(0)).getPath())) {
                reportStatus();
                this.env.extractArchive(list, this);
            } else {
                if (mode != 4) {
                    // Outside a virtual path and with mode not 4, the list is also handed to a
                    // TH_CALC helper thread; its reference is kept so the finally block can
                    // interrupt it.
                    WorkerThread helper = new WorkerThread(new UiTask2(this, list, (byte) 12), "TH_CALC");
                    this.helperThread = helper;
                    helper.start();
                }
                reportStatus();
            }
            // Action 3 on archived entries from one session with no queued size goes to
            // extractArchive as a whole. Action 6 without archived options goes to handleBatch.
            // Actions 1 and 2 with an open file system go to prepareEntries. Anything else falls
            // through to group or per-item handling.
            if (pid == 3 && ((FileEntry7) list.get(0)).isArchived()
                    && allSameSession(list) && this.queuedSize <= 0L) {
                this.env.extractArchive(list, this);
            } else if (pid == 6 && (this.actionOptions == null || !this.actionOptions.archived)) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ActionNames.prepare((FileEntry7) iterator.next(), this.rootPath);
                }
                this.env.handleBatch(list, this, true);
            } else if ((pid == 1 || pid == 2) && this.fileSystem != null && this.fileSystem.isOpen()) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ActionNames.prepare((FileEntry7) iterator.next(), this.rootPath);
                }
                this.env.prepareEntries(this.fileSystem, pid == 2, list, this);
            } else {
                HashMap groups;
                // For action 3, entries that EncryptionChecker can group by key are processed per
                // group; a null result from groupByKey means the per-item loop handles them
                // instead.
                if (pid == 3 && (groups = EncryptionChecker.groupByKey(list)) != null) {
                    this.env.processGroups(groups, this);
                } else {
                    // Collects keys of copied sources that lie outside rootPath; handleMissing
                    // receives them only when needsRescan is true after the loop.
                    ArrayList handled = new ArrayList();
                    int size = list.size();
                    int idx = 0;
                    while (idx < size) {
                        FileEntry7 prev = (FileEntry7) list.get(idx);
                        idx++;
                        ActionNames.prepare(prev, this.rootPath);
                        this.currentName = prev.getKey();
                        // Checked before every item, so an abort or interrupt stops the loop
                        // between items; the InterruptedException ends up in the catch block.
                        if (isCancelled()) {
                            throw new InterruptedException();
                        }
                        FileEntry9 cp = null;
                        // A local entry found in zipHelper, unless its key is matched by
                        // AppImpl.isKeyMatched, is logged as LOCKED with the next counter number
                        // and skipped without running the action.
                        if (prev.isLocal) {
                            UriDatabase cc = AppImpl.zipHelper;
                            java.lang.String path2 = prev.getPath();
                            if (!AppImpl.isKeyMatched(path2)) {
                                cp = cc.findEntry(path2);
                            }
                        }
                        if (prev.isLocal && cp != null) {
                            Logger3.infoTagged("OPERATION", "#" + this.counter.addAndGet(1) + " LOCKED > " + prev.getPath());
                            continue;
                        }
                        switch (pid) {
                            case 1:
                            case 7:
                            case 8: {
                                // Actions 1, 7 and 8 share one path: prepareTarget is told the
                                // source length, then copy runs with no completion action and the
                                // result is added to the media tracker.
                                TransferPlan plan = new TransferPlan(prev.isLocal, prev, this.rootPath, this.fileSystem);
                                this.env.prepareTarget(plan, prev.length(), this);
                                FileEntry7 result = this.env.copy(plan, this.action, prev, this.rootPath, this, null);
                                FileStateTracker.addMedia(result, true);
                                if (!VolumeRegistry.isUnderPath(prev.getPath(), this.rootPath)) {
                                    handled.add(prev.getKey());
                                }
                                setFirstItem(result);
                                break;
                            }
                            case 2: {
                                TransferPlan plan = new TransferPlan(prev.isLocal, prev, this.rootPath, this.fileSystem);
                                FileEntry7 result = null;
                                // total follows the item count while a rename is tried; a
                                // NotSupportedException turns off both rename flags so the copy
                                // path below runs instead.
                                if (plan.useRename) {
                                    this.total = this.totalCount;
                                    try {
                                        result = this.env.moveByRename(prev, this.rootPath, this, plan);
                                        // When the rename moved the entry to a new path and the
                                        // old one can no longer be accessed, the tracked media
                                        // entry is moved from the old path to the new one.
                                        if (result != null && !prev.getPath().equals(result.getPath())
                                                && !FileStateTracker.canAccess(prev, false)) {
                                            FileStateTracker.addMediaInternal(result, false, false, false);
                                            FileStateTracker.removeMedia(prev);
                                        }
                                    } catch (NotSupportedException e) {
                                        // fall back to copy and delete
                                        plan.useRename = false;
                                        plan.renameAllowed = false;
                                    }
                                }
                                if (!plan.useRename) {
                                    // Falling back to copy switches progress to bytes for the rest
                                    // of the job, and copy receives a JobAction with code 28.
                                    this.useAlt = true;
                                    this.total = this.totalBytes;
                                    this.env.prepareTarget(plan, prev.length(), this);
                                    result = this.env.copy(plan, this.action, prev, this.rootPath, this, new JobAction(this, (byte) 28));
                                    FileStateTracker.addMedia(result, true);
                                }
                                if (result != null) {
                                    if (ActionNames.shouldMarkMissing(pid, result.getPath(), prev)) {
                                        this.hadMissing = true;
                                    }
                                    ActionNames.registerItem(prev, this);
                                    if (cp != null && prev.getPath().equals(cp.source.toString())) {
                                        AppImpl.zipHelper.removeEntry(0, prev.getPath());
                                    }
                                }
                                setFirstItem(result);
                                break;
                            }
                            case 3: {
                                try {
                                    FileEntry7 result;
                                    // On a rooted device a local entry with an inode is first
                                    // handed to extractNative, unless mode is 1; a null result
                                    // from it falls back to the regular extract with the same
                                    // mode.
                                    if (mode != 1 && prev.hasInode && prev.isLocal && DeviceInfo.isRooted()) {
                                        result = this.env.extractNative(prev, this);
                                        if (result == null) {
                                            result = this.env.extract(prev, this, mode);
                                        }
                                    } else {
                                        result = this.env.extract(prev, this, mode);
                                    }
                                    if (result != null) {
                                        ActionNames.registerItem(prev, this);
                                    }
                                    if (ActionNames.shouldMarkMissing(pid, null, prev)) {
                                        this.hadMissing = true;
                                    }
                                    FileStateTracker.removeMedia(prev);
                                } catch (NotExistsException e) {
                                    ActionNames.markNotExist(this, prev.isLocal);
                                    if (ActionNames.shouldMarkMissing(pid, null, prev)) {
                                        this.hadMissing = true;
                                    }
                                    this.env.notifyNotExist(this);
                                    Logger3.infoTagged("OPERATION", "#" + this.counter + " " + ActionNames.actionName(pid)
                                            + " NOT EXIST \u2500\u2500\u2500\u2500\u2500\u2500\t ");
                                }
                                break;
                            }
                            case 4: {
                                // The item is registered before the rename, unlike actions 2 and
                                // 3, which register only after a non-null result.
                                ActionNames.registerItem(prev, this);
                                FileEntry7 result = this.env.rename(prev, this);
                                if (result != null) {
                                    if (ActionNames.shouldMarkMissing(pid, result.getPath(), prev)) {
                                        this.hadMissing = true;
                                    }
                                    if (cp != null && prev.getPath().equals(cp.source.toString())) {
                                        AppImpl.zipHelper.insertEntry(0, result.getPath(), "", "", "", "");
                                    }
                                    // The media entry is moved only when the key changed and the
                                    // old entry can no longer be accessed.
                                    if (!prev.getKey().equals(result.getKey()) && !FileStateTracker.canAccess(prev, false)) {
                                        FileStateTracker.addMediaInternal(result, false, false, false);
                                        FileStateTracker.removeMedia(prev);
                                    }
                                }
                                setFirstItem(result);
                                break;
                            }
                            case 5: {
                                FileEntry7 result = this.env.createItem(prev, this.rootPath, this);
                                FileStateTracker.addMedia(result, true);
                                setFirstItem(result);
                                break;
                            }
                            case 6: {
                                ArrayList single = new ArrayList();
                                single.add(prev);
                                this.env.handleBatch(single, this, true);
                                break;
                            }
                            case 9: {
                                FileEntry7 result = this.env.createCopy(prev, this.rootPath, true, this, false);
                                FileStateTracker.addMedia(result, false);
                                setFirstItem(result);
                                break;
                            }
                            case 10:
                                this.env.touch(prev, this);
                                break;
                            case 11: {
                                FileEntry7 result = this.env.convert(prev, this);
                                FileStateTracker.addMedia(result, false);
                                setFirstItem(result);
                                break;
                            }
                            case 12:
                                // Action 12 works on the whole job through ActionNames.execute; it
                                // runs once per list entry that is not skipped as LOCKED.
                                ActionNames.execute(this);
                                FileStateTracker.addMedia(null, false);
                                break;
                            case 13: {
                                // Action 13 prepares the target like a copy, then runs executeOn
                                // for the entry.
                                this.env.prepareTarget(new TransferPlan(prev.isLocal, prev, this.rootPath, this.fileSystem), prev.length(), this);
                                FileEntry7 result = this.env.executeOn(prev, this.rootPath, this);
                                FileStateTracker.addMedia(result, false);
                                setFirstItem(result);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    if (needsRescan()) {
                        this.env.handleMissing(handled, this.fileSystem, this.rootPath, this);
                    }
                }
            }
            // A cancellation during the last item or inside a bulk branch still turns into a
            // failure here instead of a finished message.
            if (isCancelled()) {
                throw new InterruptedException();
            }
            desc = LocaleHelper.getString(R.string.operation_finished);
            // The executed item is the first entry of this job's list; removing it from the
            // parent's items and releasing the parent once it is empty ends the parent together
            // with its last child.
            int parent = this.parentId;
            if (parent > 0) {
                ArchiveJob parentJob = this.env.findJob(parent);
                if (parentJob != null) {
                    FileEntry7 entry = (FileEntry7) list.get(0);
                    if (entry != null) {
                        Logger3.debugTagged("OPERATION", "Removing executed file from the parent task\u2026");
                        parentJob.items.remove(entry);
                        if (parentJob.items.size() == 0) {
                            this.env.releaseJob(parentJob);
                        }
                    }
                }
            }
            // Move jobs and notify-only jobs are released as soon as they succeed; the finally
            // block can release again for other conditions.
            if (pid == 2 || this.notifyOnly) {
                this.env.releaseJob(this);
            }
        } catch (Throwable th) {
            failed = true;
            // Once cancelled, any throwable is described as an InterruptedException, so the
            // message reflects the abort rather than the error it caused.
            desc = describeError(isCancelled() ? new InterruptedException() : th);
        } finally {
            // Cleared before the cleanup steps so isActive reports false while they run.
            this.active = false;
            if (this.restored || needsRescan()) {
                this.env.releaseJob(this);
            }
            // After actions 2, 3 and 4, zipHelper is reloaded if any item was marked missing, and
            // change code 14 is sent in every case.
            if (pid == 3 || pid == 4 || pid == 2) {
                if (this.hadMissing) {
                    AppImpl.zipHelper.reload();
                }
                AppImpl.zipHelper.notifyChanged(14);
            }
            flushFileIds();
            WorkerThread helper = this.helperThread;
            if (helper != null) {
                helper.interrupt();
            }
            // A USB flush failure marks the job failed and replaces the description, even after an
            // otherwise successful run.
            try {
                UsbHelper.flushDevices();
            } catch (Throwable th6) {
                Logger3.errorWithDetail("OPERATION", "USB_FLUSH", StringUtils2.stackTrace(th6));
                desc = describeError(th6);
                failed = true;
            }
            closeRecords();
            try {
                // paths is pathMap captured at the start of run(); reset emptied it, so it holds
                // only what this run added.
                RecycleHelper.rewriteDataFiles(paths);
                // Jobs whose action is not a batch action, and child jobs with a parent, are
                // released here.
                if (!ActionNames.isBatchAction(pid) || this.parentId > 0) {
                    this.env.releaseJob(this);
                }
                // Duration is in whole seconds and is shown only above one second; for example
                // 2500 ms gives 2, which is appended, while 1500 ms gives 1, which is not.
                int duration = (int) ((System.currentTimeMillis() - this.taskStart) / 1000L);
                java.lang.String pStats = LocaleHelper.formatDuration(duration);
                java.lang.String resultMessage;
                if (StringUtils2.isEmpty("")) {
                    StringBuilder report = new StringBuilder()
                            .append(LocaleHelper.getResultMessage(pid, LocaleHelper.formatCount(stats2, false)));
                    report.append(duration <= 1 ? "" : "  " + pStats);
                    resultMessage = report.toString();
                } else {
                    resultMessage = "";
                }
                // The log line carries the error description only on failure; both outcomes end
                // with a closing line that includes the duration.
                if (failed) {
                    Logger3.infoTagged("OPERATION", desc + ": " + resultMessage);
                    Logger3.infoTagged("OPERATION", "\u2500\u2500\u2500\u2500\u2500 Operation failed. " + pStats
                            + " \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                } else {
                    Logger3.infoTagged("OPERATION", resultMessage);
                    Logger3.infoTagged("OPERATION", "\u2500\u2500\u2500\u2500\u2500 Operation finished. " + pStats
                            + " \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                }
                // Setting aborted after completion makes isCancelled true from here on, so later
                // checks treat the finished job as stopped.
                this.aborted = true;
                this.paused = false;
                FileEntry7 item = this.firstItem;
                // firstItem is passed on so the result notification can refer to the single
                // resulting file, or null when none was kept.
                Registry.showResultNotification(desc, resultMessage, this, failed, item);
                chain.notifyDone("", "", this);
                ((ListenerHolder) this.env.listener).notifyFinished(this.id, failed, this.notifyOnly,
                        failed ? desc : "", resultMessage, this.action, rawPaths);
            } catch (Throwable th7) {
                // Errors while reporting the result are logged and swallowed, so the shutdown
                // check and the taskStart reset below still run.
                Logger3.errorWithDetail("OPERATION", "FIX_IT", "Error at the end of operation > " + StringUtils2.stackTrace(th7));
            }
            // The registry is shut down and the service unbound only when the task is not
            // repeating and at most one job, this one, is still counted as active; tracing is
            // ended with it.
            if (!TaskFlags.isRepeating(this.taskId) && mgr.activeCount() <= 1) {
                mgr.shutdown();
                if (dl.isConnected()) {
                    this.env.service = null;
                    ManagedService.unbindAndStop(OperationService.class, dl);
                }
                TraceLog.end("OPERATION");
                TraceLog.endRemote("OPERATION");
            }
            // Cleared last so isStarted no longer sees this run.
            this.taskStart = 0L;
        }
    }

    /**
     * Locks on the job itself, so concurrent calls add each entry once and keep fileCounts and
     * links consistent with items.
     */
    public final void addItems(java.util.Set set) {
        synchronized (this) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                FileEntry7 entry = (FileEntry7) iterator.next();
                if (this.items.contains(entry)) {
                    continue;
                }
                this.items.add(entry);
                android.graphics.Point point = this.fileCounts;
                if (entry.isFolder) {
                    point.y++;
                } else {
                    point.x++;
                }
                // links is a set, so several items in one folder add its path once.
                this.links.add(entry.getParentPath());
            }
        }
    }

    /**
     * Maps a throwable to a user-facing message: up to two levels of InvocationTargetException are
     * unwrapped, then the first matching type in the chain below decides. Because the order
     * matters, types checked earlier win over later ones.
     */
    public final java.lang.String describeError(Throwable e) {
        if (e instanceof InvocationTargetException) {
            InvocationTargetException outer = (InvocationTargetException) e;
            if (outer.getTargetException() != null) {
                e = outer.getTargetException();
                if (e instanceof InvocationTargetException) {
                    InvocationTargetException inner = (InvocationTargetException) e;
                    if (inner.getTargetException() != null) {
                        e = inner.getTargetException();
                    }
                }
            }
        }
        java.lang.String s;
        if (e instanceof EncfsLockedException) {
            StringBuilder builder = new StringBuilder();
            TextHelper.appendString(R.string.access_denied, " > ", builder);
            s = builder.append(((EncfsLockedException) e).message).toString();
        } else if (e instanceof GocryptFsLockedException) {
            StringBuilder builder = new StringBuilder();
            TextHelper.appendString(R.string.access_denied, " > ", builder);
            s = builder.append(((GocryptFsLockedException) e).message).toString();
        } else if (e instanceof StartupLockedException || e instanceof UnauthorizedException
                || e instanceof InternalLockException) {
            s = LocaleHelper.getString(R.string.access_denied);
        } else if (e instanceof CheckException && ((CheckException) e).errorCode == 6) {
            s = LocaleHelper.getString(R.string.corrupted_archive_file);
        } else if (e instanceof LongFileNameException) {
            s = LocaleHelper.getString(R.string.not_supported);
        } else if (e instanceof InvalidArgumentException) {
            s = LocaleHelper.getString(R.string.not_supported);
        } else if (e instanceof IllegalCharsException) {
            s = "Illegal characters";
        } else if (e instanceof IllegalAccessException) {
            s = LocaleHelper.getString(R.string.not_possible);
        } else if (e instanceof PermissionDeniedException) {
            s = LocaleHelper.getString(R.string.permission_denied);
        } else if (e instanceof NotExistsException) {
            s = LocaleHelper.getString(R.string.not_exists);
        } else if (e instanceof exceptions.AlreadyExistsException) {
            s = LocaleHelper.getString(R.string.file_exists);
        } else if (e instanceof OutOfMemoryError) {
            s = LocaleHelper.getString(R.string.not_enough_memory);
        } else if (e instanceof CorruptedException) {
            s = LocaleHelper.getString(R.string.corrupted_archive_file);
        } else if (e instanceof UnknownError) {
            s = LocaleHelper.getString(R.string.unknown);
        } else if (e instanceof NotSupportedException) {
            // The exception's own message is returned as is, so the text comes from where it was
            // thrown.
            s = e.getMessage();
        } else if (e instanceof SocketTimeoutException) {
            s = LocaleHelper.getString(R.string.try_again);
        } else if (e instanceof LollipopStorageAccessDeniedException) {
            s = LocaleHelper.getString(R.string.access_denied);
        } else if (e instanceof IOException && e.toString().contains("ENOSPC")) {
            s = LocaleHelper.getString(R.string.not_enough_free_space);
        } else if (ThreadUtils.isInterruption(e)) {
            s = LocaleHelper.getString(R.string.operation_aborted);
        } else {
            s = LocaleHelper.getString(R.string.operation_failed);
        }
        // Stack traces are logged only for jobs that were not cancelled. When the trace contains
        // "Exception:", everything up to and including its first colon is dropped; for example
        // "java.io.IOException: write failed" is logged from " write failed" on.
        if (!isCancelled()) {
            java.lang.String trace = StringUtils2.stackTrace(e);
            Pattern pattern = TextPatterns.pattern;
            Logger3.warnTagged("OPERATION", trace.contains("Exception:") ? trace.substring(trace.indexOf(":") + 1) : trace);
        }
        return s;
    }

    /**
     * Sends a MediaStore change notification for each distinct inode among the first items;
     * exceptions are ignored, so a failing resolver does not affect the job's result.
     */
    public final void flushFileIds() {
        if (this.items.size() > 0) {
            try {
                HashSet<Long> set = new HashSet<>();
                // items is locked while it is read, so the scan does not overlap other code
                // holding the same monitor.
                synchronized (this.items) {
                    Iterator it = this.items.iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        FileEntry7 entry = (FileEntry7) it.next();
                        if (entry != null && entry.hasInode) {
                            set.add(entry.inode);
                        }
                        // only the first entries are flushed
                        if (i >= 100) {
                            break;
                        }
                        i++;
                    }
                }
                for (Long id : set) {
                    AppUtils4.resolver.notifyChange(android.provider.MediaStore.Files.getContentUri("external", id), null);
                }
            } catch (Throwable th) {
                // flushing is best effort
            }
        }
    }

    /**
     * Each record is closed quietly and then removed through the iterator, so the map ends up
     * empty and a second call finds nothing to close. A failure is logged and leaves the remaining
     * records in the map.
     */
    public final void closeRecords() {
        try {
            Iterator iterator = this.openRecords.values().iterator();
            while (iterator.hasNext()) {
                IoUtils.closeQuietly((Closeable) iterator.next());
                iterator.remove();
            }
        } catch (Throwable thr) {
            Logger3.errorWithDetail("OPERATION", "CLOSE_RECS", StringUtils2.stackTrace(thr));
        }
    }
}
