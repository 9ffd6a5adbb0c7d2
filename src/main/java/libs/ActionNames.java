package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.services.OperationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's file-operation engine (AppImpl.cacheManager). A selection becomes an ArchiveJob that
 * waits in the registry until it is started; the registry's pool runs it, and the job calls back
 * here for each item. Progress reaches the UI through listener and the notification through
 * registry while the operation service is bound.
 *
 * Action ids: 1 copy, 2 move, 3 delete, 4 rename, 5 extract, 6 archive, 7 encrypt, 8 decrypt, 9 link,
 * 10 touch, 11 convert, 12 execute, 13 sign. Overwrite modes: 1 ask, 2 overwrite, 3 overwrite
 * modified, 4 skip, 5 keep both, 6 rename, 7 sync.
 */
public final class ActionNames {
    /** The next number of each running rename job, for names that count up. */
    private final java.util.Map<ArchiveJob, AtomicInteger> renameNumbers = new java.util.WeakHashMap<>();
    private final java.util.Map<ArchiveJob, List<String>> renameNames = new java.util.WeakHashMap<>();
    /** Jobs whose file-exists answer holds for one item: FileExistsDialog's "remember" left unticked. */
    public final Set<ArchiveJob> answerOnce = java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));
    /** The overwrite mode each job was started with: run() clears phaseA (ArchiveJob.reset). */
    private final java.util.Map<ArchiveJob, Integer> startModes = new java.util.WeakHashMap<>();

    private static final String[] ACTIONS = {"", "COPY", "MOVE", "DELETE", "RENAME", "EXTRACT", "ARCHIVE", "ENCRYPT",
            "DECRYPT", "LINK", "TOUCH", "CONVERT", "EXECUTE", "SIGN"};
    private static final String[] MODES = {"", "ASK", "OVERWRITE", "OVERWRITE_MODIFIED", "SKIP", "KEEP_BOTH",
            "RENAME", "SYNC"};

    /** Progress is pushed to the UI at most this often unless forced. */
    private static final long PROGRESS_INTERVAL = 500L;

    public final byte kind;
    /** The job pool and list (Registry). */
    public final java.lang.Object registry;
    /** The UI side of the jobs (ListenerHolder). */
    public final java.lang.Object listener;
    /** The connection to OperationService (MiXServiceConnection). */
    public final java.lang.Object dispatcher;
    /** The bound operation service while jobs run, else null. */
    public OperationService service;

    public ActionNames(byte kind) {
        this.kind = kind;
        this.registry = new Registry();
        this.listener = new ListenerHolder();
        this.dispatcher = new MiXServiceConnection();
    }

    // Names

    public static String actionName(int action) {
        return action > 0 && action < ACTIONS.length ? ACTIONS[action] : "" + action;
    }

    /** The action id of a stored task name, 0 when unknown (EXECUTE and NOTIFY are stored as plain names). */
    public static int taskOrdinal(String name) {
        for (int i = 1; i < ACTIONS.length; i++) {
            if (ACTIONS[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    public static String modeName(int mode) {
        return mode > 0 && mode < MODES.length ? MODES[mode] : "";
    }

    public static int modeOrdinal(String name) {
        for (int i = 1; i < MODES.length; i++) {
            if (MODES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /** Actions that write into a destination folder. */
    public static boolean hasDestination(int action) {
        switch (action) {
            case 1: case 2: case 5: case 6: case 7: case 8: case 9: case 13:
                return true;
            default:
                return false;
        }
    }

    /** Actions that take the whole selection as one job; such a job stays listed after it ran. */
    public static boolean isBatchAction(int action) {
        return action == 6 || action == 12;
    }

    // Tokens

    /** A running job, kept out of the queue, for a step done outside it (a new folder, a volume). */
    public static ArchiveJob newCancelToken() {
        ArchiveJob token = new ArchiveJob(AppImpl.cacheManager, 0);
        token.worker = Thread.currentThread();
        token.active = true;
        return token;
    }

    // Queue

    /**
     * Queues a job for the items and returns its id. With append, the items join a queued job of
     * the same action that has not started yet.
     */
    public synchronized int addTask(Set items, int action, java.lang.Object progress, java.lang.Object ui, boolean append) {
        Registry reg = (Registry) this.registry;
        if (append) {
            synchronized (reg.pending) {
                for (ArchiveJob job : (List<ArchiveJob>) reg.pending) {
                    if (job.action == action && !job.isStarted() && !job.aborted) {
                        job.addItems(items);
                        return job.id;
                    }
                }
            }
        }
        ArchiveJob job = new ArchiveJob(this, action);
        job.addItems(items);
        reg.addFirst(job);
        return job.id;
    }

    /** Sets where and how a queued job works. */
    public synchronized void setTarget(int id, String rootPath, long queuedSize, AbstractFileSystem fileSystem, String prefix,
            ConnectionSettings settings, java.lang.Object extra, Properties options, Set selected) {
        ArchiveJob job = findJob(id);
        if (job == null) {
            return;
        }
        job.rootPath = rootPath;
        job.queuedSize = queuedSize;
        job.fileSystem = fileSystem;
        job.prefix = prefix;
        job.actionOptions = settings;
        job.extra = extra;
        job.options = options;
        job.selected = selected;
    }

    /** Hands a queued job to the pool and keeps the operation service up while it runs. */
    public synchronized void startTask(ArchiveJob job) {
        MiXServiceConnection binder = (MiXServiceConnection) this.dispatcher;
        if (!binder.isConnected()) {
            ManagedService.startWithExtras(OperationService.class, null, binder);
        }
        synchronized (startModes) {
            startModes.put(job, job.phaseA);
        }
        ((Registry) this.registry).submit2(job);
    }

    /** Stops a job and forgets it. */
    public synchronized void removeTask(ArchiveJob job) {
        ((Registry) this.registry).cancelTask(job.id);
        releaseJob(job);
    }

    public ArchiveJob findJob(int id) {
        return ((Registry) this.registry).findTask(id);
    }

    /** Drops a job from the list and its notification. */
    public void releaseJob(ArchiveJob job) {
        Registry reg = (Registry) this.registry;
        synchronized (reg.pending) {
            ((List) reg.pending).remove(job);
        }
        Registry.cancelNotification(job);
    }

    /** What a finished job produced: its single result item, if any. */
    public static FileEntry7 getTaskResult(ArchiveJob job) {
        return job.firstItem;
    }

    /** The notification's pause/resume button: the registry toggles the job and its button. */
    public synchronized void pauseOrResume(OperationService service, int id) {
        this.service = service;
        ((Registry) this.registry).resumeTask(service, id);
    }

    /** Whether a job that has not ended works on the path (or, with nested, inside it). */
    public boolean isBusy(String path, boolean nested) {
        Registry reg = (Registry) this.registry;
        synchronized (reg.pending) {
            for (ArchiveJob job : (List<ArchiveJob>) reg.pending) {
                if (!job.active && !job.isStarted()) {
                    continue;
                }
                if (touches(path, job.rootPath, nested)) {
                    return true;
                }
                for (java.lang.Object o : job.copyItems()) {
                    if (touches(path, ((FileEntry7) o).path, nested)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean touches(String path, String busy, boolean nested) {
        if (path == null || busy == null) {
            return false;
        }
        return path.equals(busy) || nested && (busy.startsWith(path + "/") || path.startsWith(busy + "/"));
    }

    // Progress

    /** Adds done units to the job and refreshes the UI and notification, at most twice a second unless forced. */
    public void postProgress(long done, ArchiveJob job, boolean force) {
        job.progress += done;
        long now = System.currentTimeMillis();
        if (!force && now - job.lastTick < PROGRESS_INTERVAL) {
            return;
        }
        job.lastTick = now;
        ListenerHolder ql = (ListenerHolder) this.listener;
        ql.getHandler().post(new DispatchTask(ql, job, (byte) 15));
        if (this.service != null) {
            ((Registry) this.registry).updateNotification(this.service, job);
        }
    }

    /** A copy step reports the bytes done of its current file; job.offset holds the bytes of the files before it. */
    public void updateProgress(long done, ArchiveJob job, boolean force) {
        job.bytesDone = job.offset + done;
        job.progress = job.useAlt ? job.bytesDone : job.progress;
        postProgress(0L, job, force);
    }

    /** A copy step moved on to another item: from is shown as the source and to as the target. */
    public void onCopied(String from, String to, ArchiveJob job) {
        job.currentName = from;
        job.label = to;
        postProgress(0L, job, false);
    }

    /** The job that runs on the calling thread, if any. */
    private ArchiveJob currentJob() {
        Thread thread = Thread.currentThread();
        Registry reg = (Registry) this.registry;
        synchronized (reg.pending) {
            for (ArchiveJob job : (List<ArchiveJob>) reg.pending) {
                if (job.worker == thread && job.active) {
                    return job;
                }
            }
        }
        return null;
    }

    /** A file or folder is done: it is counted in the job's totals. */
    public void onFileDone(FileEntry7 entry) {
        ArchiveJob job = currentJob();
        if (job == null || entry == null) {
            return;
        }
        if (entry.isDirectory) {
            job.totals.y++;
        } else {
            job.totals.x++;
        }
    }

    /** An entry made outside a job (such as a new link) is shown like a file a job added. */
    public void addEntry(FileEntry7 entry) {
        if (this.listener instanceof ListenerHolder) {
            ((ListenerHolder) this.listener).onFileAdded(entry);
        }
    }

    /** A walk of folder for the job met entry: it is counted in the job's totals. */
    public void onEntry(FileEntry7 entry, String folder, ArchiveJob job) {
        if (entry.isDirectory) {
            job.totals.y++;
        } else {
            job.totals.x++;
        }
    }

    /** A step reached an item; folders are not counted as remaining work. */
    public static void countItem(ArchiveJob state, boolean isFolder) {
        if (!isFolder && state.remaining > 0) {
            state.remaining--;
        }
    }

    /** A file's copy ended; the next file's bytes start after it. */
    public static void finishTask(int taskId, ArchiveJob state, int result, boolean count) {
        ActionNames engine = AppImpl.cacheManager;
        ArchiveJob job = engine != null ? engine.findJob(taskId) : null;
        if (job != null) {
            state.offset = job.bytesDone;
            if (count) {
                job.counter.incrementAndGet();
            }
        }
    }

    /**
     * Decides where a source goes when its target exists, from the overwrite mode in state.phaseA,
     * and returns that mode, or 2 where the target is overwritten (an archive, ZipManager, first
     * removes the old entry then). holder.path gets the target path, or "" to skip the item.
     */
    public int handleExisting(FileEntry7 source, String target, ArchiveJob state, PathHolder holder) {
        AbstractFileSystem fs = EncryptionChecker.get(target);
        int mode = modeOf(state);
        holder.path = target;
        if (fs == null || !fs.exists(target)) {
            return mode;
        }
        switch (mode) {
            case 1:
                // The "file exists" notification opens the dialog (FileExistsTask) that sets the
                // mode, for this item alone unless remembered, and resumes the job; a job
                // cancelled meanwhile skips the item.
                state.pause();
                ((Registry) this.registry).showFileExistsNotification(AppUtils4.appContext, source, fs.findEntry(target), state);
                ArchiveJob.waitWhilePaused(state);
                if (state.isCancelled()) {
                    holder.path = "";
                    return mode;
                }
                int chosen = handleExisting(source, target, state, holder);
                if (answerOnce.remove(state)) {
                    state.phaseA = 0;
                }
                return chosen;
            case 4:
                holder.path = "";
                break;
            case 3:
            case 7: {
                FileEntry7 existing = fs.findEntry(target);
                if (existing != null && existing.lastModified >= source.lastModified) {
                    holder.path = "";
                }
                break;
            }
            case 5:
            case 6:
                holder.path = fs.getUniquePath(false, target, "", new AtomicInteger(1), source.isDirectory, true);
                break;
            default:
                break;
        }
        return target.equals(holder.path) ? 2 : mode;
    }

    /**
     * The mode chosen while the job runs (the file-exists dialog), else the one it was started with; a job started
     * without one (a paste) asks, unless the "force_overwrite" setting is on.
     */
    private int modeOf(ArchiveJob job) {
        synchronized (startModes) {
            int mode = job.phaseA > 0 || !startModes.containsKey(job) ? job.phaseA : startModes.get(job);
            return mode > 0 ? mode : AppImpl.storage.prefs.getBoolean("force_overwrite", false) ? 2 : 1;
        }
    }

    /** The target path for a copied entry, or "" when the item is skipped. */
    public void resolveTarget(FileEntry7 source, String target, ArchiveJob state, PathHolder holder) {
        handleExisting(source, target, state, holder);
    }

    // Items

    public static ArrayList filesOnly(LinkedHashSet items) {
        ArrayList list = new ArrayList();
        for (java.lang.Object o : items) {
            if (!((FileEntry7) o).isDirectory) {
                list.add(o);
            }
        }
        return list;
    }

    /** A folder is never copied or moved into itself. */
    public static void prepare(FileEntry7 entry, String rootPath) {
        if (rootPath != null && entry.isDirectory && (rootPath.equals(entry.path) || rootPath.startsWith(entry.path + "/"))) {
            throw new exceptions.InvalidArgumentException(entry.path);
        }
    }

    /** Whether the item has gone from its old place, so cached listings must be rebuilt. */
    public static boolean shouldMarkMissing(int action, String newPath, FileEntry7 old) {
        if (!old.isLocal) {
            return false;
        }
        return action == 3 || newPath == null || !newPath.equals(old.getPath());
    }

    /** Counts a handled item in the job's totals. */
    public static void registerItem(FileEntry7 entry, ArchiveJob job) {
        if (entry.isDirectory) {
            job.totals.y++;
        } else {
            job.totals.x++;
        }
    }

    public static void markNotExist(ArchiveJob job, boolean local) {
        job.skipped = true;
        job.hadMissing |= local;
    }

    public void notifyNotExist(ArchiveJob job) {
        postProgress(0L, job, true);
    }

    /** Sets the items' modification time to now. */
    public void touch(FileEntry7 entry, ArchiveJob job) {
        entry.getFileSystem().setModified(entry, System.currentTimeMillis(), true, false);
        registerItem(entry, job);
        postProgress(1L, job, false);
    }

    /** Renames an item to the job's name. */
    public FileEntry7 rename(FileEntry7 entry, ArchiveJob job) {
        String name = job.name;
        Properties options = job.options;
        if (StringUtils2.isEmpty(name) && options != null) {
            // The rename dialog's options (FileRenamer.buildOptions) name each item afresh.
            AtomicInteger number;
            List<String> given;
            synchronized (renameNumbers) {
                number = renameNumbers.get(job);
                if (number == null) {
                    number = DispatchRunnable2.startNumber(options);
                    renameNumbers.put(job, number);
                }
                given = renameNames.computeIfAbsent(job, j -> new ArrayList<>());
            }
            name = DispatchRunnable2.newName(entry, options, number);
            // A name given to an earlier item of the job takes the dialog's number format, as the rename preview (RenameTask) shows it.
            String base = name;
            for (int n = DispatchRunnable2.startNumber(options).get(); name != null && given.contains(name); n++) {
                name = StringUtils.formatName(base, entry.isDirectory ? null : StringUtils.getExtension(base), n, options.getProperty(RenameKeys.NUMBER_FORMAT), Boolean.parseBoolean(options.getProperty(RenameKeys.NUMBER_PREFIX)));
            }
            given.add(name != null ? name : entry.name);
        }
        if (StringUtils2.isEmpty(name) || name.equals(entry.name)) {
            return entry;
        }
        String oldPath = entry.getPath();
        FileEntry7 result = entry.getFileSystem().rename(entry, name);
        // Bookmarks and other stored entries of the old path follow it to the new one.
        if (result != null) {
            AppImpl.zipHelper.updateComments(oldPath, result.getPath(), entry.isDirectory);
        }
        postProgress(1L, job, false);
        return result;
    }

    /** Runs each script item in its folder; the output is kept as the job's message. */
    public static void execute(ArchiveJob job) throws Exception {
        StringBuilder out = new StringBuilder();
        for (java.lang.Object o : job.copyItems()) {
            FileEntry7 entry = (FileEntry7) o;
            String[] lines = entry.getFileSystem().exec(entry.getParentPath(), entry.path);
            if (lines != null) {
                for (String line : lines) {
                    out.append(line).append('\n');
                }
            }
        }
        job.message = out.toString();
    }

    /** Makes a folder in parent, under a free name unless overwrite, with the given mode. */
    public FileEntry7 createFolder(String parent, String name, boolean overwrite, int mode, ArchiveJob token) {
        AbstractFileSystem fs = EncryptionChecker.get(parent);
        String path = StringUtils2.joinPath(parent, name);
        if (!overwrite && fs.exists(path)) {
            path = fs.getUniquePath(false, path, "", new AtomicInteger(1), true, true);
        }
        if (token.isCancelled()) {
            return null;
        }
        return fs.createFolder(path, new ForwardingProgressListener(this, token, (byte) 2), mode);
    }

    // Steps: ArchiveJob.run calls one of these for each item, by action.

    /**
     * The target folder exists (it is made when missing; a root, its own parent, is never made: an
     * exFAT drive's root has no entry to find). When size bytes don't fit in its free space the job
     * pauses under the "not enough free space" notification, whose dialog
     * (ThreadOperationTask kind 1) or resume button goes on; a job stopped meanwhile ends.
     */
    public void prepareTarget(TransferPlan plan, long size, ArchiveJob job) throws Exception {
        AbstractFileSystem target = plan.target != null ? plan.target : EncryptionChecker.get(plan.targetPath);
        if (!target.exists(plan.targetPath) && !StringUtils2.getParentPath(plan.targetPath).equals(plan.targetPath)) {
            target.createFolder(plan.targetPath, new ForwardingProgressListener(this, job, (byte) 2), 755);
        }
        SpaceInfo space = target.getSpaceInfo(plan.targetPath, false);
        if (space != null && space.total > 0 && size > space.free) {
            job.pause();
            Registry.showNoSpaceNotification(AppUtils4.appContext, job);
            ArchiveJob.waitWhilePaused(job);
            if (job.isCancelled()) {
                throw new InterruptedException();
            }
        }
    }

    /** Copies source into rootPath (folders with all they hold); after runs once the copy stands. */
    public FileEntry7 copy(TransferPlan plan, int action, FileEntry7 source, String rootPath, ArchiveJob job, JobAction after) throws Exception {
        if (action == 7 || action == 8) {
            return aesCrypt(source, rootPath, action == 7, job);
        }
        AbstractFileSystem target = plan.target != null ? plan.target : EncryptionChecker.get(rootPath);
        FileEntry7 result = copyItem(source, StringUtils2.joinPath(rootPath, source.getName()), target, job);
        if (after != null) {
            after.run(source, result);
        }
        return result;
    }

    private FileEntry7 copyItem(FileEntry7 source, String dest, AbstractFileSystem target, ArchiveJob job) throws Exception {
        if (job.isCancelled()) {
            throw new InterruptedException();
        }
        PathHolder holder = new PathHolder();
        handleExisting(source, dest, job, holder);
        if (StringUtils2.isEmpty(holder.path)) {
            countItem(job, source.isDirectory);
            return null;
        }
        dest = holder.path;
        onCopied(source.getPath(), dest, job);
        FileEntry7 result;
        if (source.isDirectory) {
            result = target.exists(dest) ? target.getEntry(dest) : target.createFolder(dest, new ForwardingProgressListener(this, job, (byte) 2), 755);
            for (java.lang.Object o : source.getFileSystem().listChildren(source.path)) {
                FileEntry7 child = (FileEntry7) o;
                copyItem(child, StringUtils2.joinPath(dest, child.getName()), target, job);
            }
        } else {
            Properties props = new Properties();
            props.setProperty("modified", "" + source.lastModified);
            result = target.upload(new ContentSource(new SourceStreamOpener(source, (byte) 4)), 0L, dest,
                    new ForwardingProgressListener(this, job, (byte) 0), props, false);
            finishTask(job.id, job, -1, true);
        }
        countItem(job, source.isDirectory);
        onFileDone(result);
        return result;
    }

    /**
     * Actions 7 and 8, as the encrypt and decrypt dialogs set them (DialogButtonListener): a file becomes name.aes in
     * rootPath in the AES Crypt format (stream version 2), or such a file is read back under its name without ".aes",
     * into a folder named after it when FOLDER_MODE is 0. A folder's files (for decrypt its .aes files) are done into
     * a folder of its name. A wrong key fails as UnauthorizedException; DELETE_SOURCE deletes each source once done.
     */
    private FileEntry7 aesCrypt(FileEntry7 source, String rootPath, boolean encrypt, ArchiveJob job) throws Exception {
        Properties options = job.options != null ? job.options : new Properties();
        if (source.isDirectory) {
            String folder = StringUtils2.joinPath(rootPath, source.getName());
            AbstractFileSystem fs = EncryptionChecker.get(folder);
            if (!fs.exists(folder)) {
                fs.createFolder(folder, new ForwardingProgressListener(this, job, (byte) 2), 755);
            }
            for (java.lang.Object o : source.getFileSystem().listChildren(source.path)) {
                FileEntry7 child = (FileEntry7) o;
                if (encrypt || child.isDirectory || child.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".aes")) {
                    aesCrypt(child, folder, encrypt, job);
                }
            }
            return fs.getEntry(folder);
        }
        if (job.isCancelled()) {
            throw new InterruptedException();
        }
        if ("2".equals(options.getProperty("type"))) {
            // An ozip file (type 2) is sealed with its device maker's keys, which the app doesn't hold.
            throw new exceptions.NotSupportedException();
        }
        String name = encrypt ? source.getName() + ".aes" : source.getName().replaceFirst("(?i)\\.aes$", "");
        if (!encrypt && "0".equals(options.getProperty(RenameKeys.FOLDER_MODE))) {
            rootPath = StringUtils2.joinPath(rootPath, StringUtils2.stripExtension(name));
            EncryptionChecker.get(rootPath).createFolder(rootPath, null, 755);
        }
        AbstractFileSystem fs = EncryptionChecker.get(rootPath);
        String path = StringUtils2.joinPath(rootPath, name);
        if (fs.exists(path)) {
            path = fs.getUniquePath(false, path, "", new AtomicInteger(1), false, true);
        }
        onCopied(source.getPath(), path, job);
        // The dialog keeps the key as ThreadUtils.encode(11, its UTF-8 bytes); AES Crypt hashes it as UTF-16LE.
        byte[] password = new String(ThreadUtils.decode(11, options.getProperty("key", "")), Charsets.DEFAULT)
                .getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(source.openStream(0L)))) {
            if (encrypt) {
                try (java.io.OutputStream out = new java.io.BufferedOutputStream(fs.openOutputStream(-1L, path))) {
                    aesEncrypt(in, out, password, job);
                }
            } else {
                aesDecrypt(in, source.length(), fs, path, password, job);
            }
        }
        finishTask(job.id, job, -1, true);
        countItem(job, false);
        FileEntry7 result = fs.getEntry(path);
        onFileDone(result);
        if (Boolean.parseBoolean(options.getProperty(RenameKeys.DELETE_SOURCE))) {
            source.getFileSystem().delete(source, 0, null, false);
        }
        return result;
    }

    /** The AES Crypt key of a password: the IV, zero-padded to 32 bytes, hashed 8192 times with the password by SHA-256. */
    private static byte[] aesKey(byte[] iv, byte[] password) throws Exception {
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
        byte[] digest = java.util.Arrays.copyOf(iv, 32);
        for (int i = 0; i < 8192; i++) {
            sha.update(digest);
            digest = sha.digest(password);
        }
        return digest;
    }

    /**
     * Writes "AES", version 2, an empty 128-byte extension, the IV, the file's IV and key (AES-256-CBC under the
     * password's key) with their HMAC-SHA256, then the data under the file's key, zero-padded to whole blocks, the
     * size modulo 16 and the data's HMAC-SHA256.
     */
    private void aesEncrypt(java.io.InputStream in, java.io.OutputStream out, byte[] password, ArchiveJob job) throws Exception {
        java.security.SecureRandom random = new java.security.SecureRandom();
        byte[] iv = new byte[16];
        byte[] inner = new byte[48];
        random.nextBytes(iv);
        random.nextBytes(inner);
        byte[] key = aesKey(iv, password);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(inner);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        out.write(new byte[] {'A', 'E', 'S', 2, 0, 0, (byte) 128});
        out.write(new byte[128 + 2]);
        out.write(iv);
        out.write(sealed);
        out.write(mac.doFinal(sealed));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(inner, 16, 32, "AES"), new IvParameterSpec(inner, 0, 16));
        mac.init(new SecretKeySpec(inner, 16, 32, "HmacSHA256"));
        byte[] buffer = new byte[8192];
        long size = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            if (job.isCancelled()) {
                throw new InterruptedException();
            }
            size += n;
            byte[] data = cipher.update(buffer, 0, n);
            if (data != null) {
                mac.update(data);
                out.write(data);
            }
            updateProgress(size, job, false);
        }
        byte[] data = cipher.doFinal(new byte[(int) (16 - size % 16) % 16]);
        mac.update(data);
        out.write(data);
        out.write((int) (size % 16));
        out.write(mac.doFinal());
    }

    /** Reads an AES Crypt (version 2) file of length bytes into path: CorruptedException for another file, UnauthorizedException for a wrong key. */
    private void aesDecrypt(java.io.DataInputStream in, long length, AbstractFileSystem fs, String path, byte[] password, ArchiveJob job) throws Exception {
        byte[] head = new byte[5];
        in.readFully(head);
        if (head[0] != 'A' || head[1] != 'E' || head[2] != 'S' || head[3] != 2) {
            throw new exceptions.CorruptedException();
        }
        long left = length - 5 - 2 - 16 - 48 - 32 - 1 - 32;
        for (int n; (n = in.readUnsignedShort()) > 0; left -= n + 2) {
            in.readFully(new byte[n]);
        }
        byte[] iv = new byte[16];
        byte[] sealed = new byte[48];
        byte[] check = new byte[32];
        in.readFully(iv);
        in.readFully(sealed);
        in.readFully(check);
        if (left < 0 || left % 16 != 0) {
            throw new exceptions.CorruptedException();
        }
        byte[] key = aesKey(iv, password);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        if (!java.security.MessageDigest.isEqual(check, mac.doFinal(sealed))) {
            throw new exceptions.UnauthorizedException("Wrong Password?");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] inner = cipher.doFinal(sealed);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(inner, 16, 32, "AES"), new IvParameterSpec(inner, 0, 16));
        mac.init(new SecretKeySpec(inner, 16, 32, "HmacSHA256"));
        byte[] buffer = new byte[8192];
        byte[] last = new byte[0];
        try (java.io.OutputStream out = new java.io.BufferedOutputStream(fs.openOutputStream(-1L, path))) {
            for (long done = 0; done < left; ) {
                if (job.isCancelled()) {
                    throw new InterruptedException();
                }
                int n = (int) Math.min(buffer.length, left - done);
                in.readFully(buffer, 0, n);
                done += n;
                mac.update(buffer, 0, n);
                byte[] data = cipher.update(buffer, 0, n);
                // The last block is cut to the size modulo 16 that follows the data.
                int keep = done < left ? data.length : data.length - 16;
                out.write(data, 0, keep);
                last = java.util.Arrays.copyOfRange(data, keep, data.length);
                updateProgress(done, job, false);
            }
            int modulo = in.readUnsignedByte() & 15;
            in.readFully(check);
            if (!java.security.MessageDigest.isEqual(check, mac.doFinal())) {
                throw new exceptions.CorruptedException();
            }
            out.write(last, 0, modulo == 0 ? last.length : modulo);
        }
    }

    /** Moves source into rootPath on its own file system; NotSupportedException when it cannot. */
    public FileEntry7 moveByRename(FileEntry7 source, String rootPath, ArchiveJob job, TransferPlan plan) throws Exception {
        String dest = StringUtils2.joinPath(rootPath, source.getName());
        PathHolder holder = new PathHolder();
        handleExisting(source, dest, job, holder);
        if (StringUtils2.isEmpty(holder.path)) {
            countItem(job, source.isDirectory);
            return null;
        }
        onCopied(source.getPath(), holder.path, job);
        String oldPath = source.getPath();
        FileEntry7 result = source.getFileSystem().moveTo(source, holder.path, new ForwardingProgressListener(this, job, (byte) 2));
        if (result == null) {
            throw new exceptions.NotSupportedException(source.getPath());
        }
        AppImpl.zipHelper.updateComments(oldPath, result.getPath(), source.isDirectory);
        countItem(job, source.isDirectory);
        postProgress(1L, job, false);
        return result;
    }

    /** Deletes an item: mode 1 moves it to the recycle bin, any other mode removes it. */
    public FileEntry7 extract(FileEntry7 entry, ArchiveJob job, int mode) throws Exception {
        AbstractFileSystem fs = entry.getFileSystem();
        if (!fs.exists(entry.getPath())) {
            throw new exceptions.NotExistsException(entry.getPath());
        }
        onCopied(entry.getPath(), "", job);
        boolean done = mode == 1 && AppImpl.alertCode != null
                ? AppImpl.alertCode.moveToTrash(entry, job.pathMap)
                : fs.delete(entry, mode, new ForwardingProgressListener(this, job, (byte) 2), false);
        postProgress(1L, job, false);
        return done ? entry : null;
    }

    /** The same delete through the file system's own call, for local items; null when it fails. */
    public FileEntry7 extractNative(FileEntry7 entry, ArchiveJob job) throws Exception {
        return entry.getFileSystem().deleteFile(entry, 0, new ForwardingProgressListener(this, job, (byte) 2), true) ? entry : null;
    }

    /** Deletes items that lie in one archive with one call. */
    public void extractArchive(ArrayList items, ArchiveJob job) throws Exception {
        FileEntry7 first = (FileEntry7) items.get(0);
        first.getFileSystem().delete(items, new ForwardingProgressListener(this, job, (byte) 2));
        for (java.lang.Object o : items) {
            registerItem((FileEntry7) o, job);
        }
        postProgress(items.size(), job, true);
    }

    /** Deletes items grouped by the archive that holds them, one group at a time. */
    public void processGroups(java.util.HashMap groups, ArchiveJob job) throws Exception {
        for (java.lang.Object group : groups.values()) {
            if (job.isCancelled()) {
                throw new InterruptedException();
            }
            extractArchive(new ArrayList((List) group), job);
        }
    }

    /** Copies or moves items into the job's open file system (an archive) under rootPath. */
    public void prepareEntries(AbstractFileSystem fs, boolean move, ArrayList items, ArchiveJob job) throws Exception {
        for (java.lang.Object o : items) {
            FileEntry7 entry = (FileEntry7) o;
            ArrayList one = new ArrayList();
            one.add(entry);
            CopyTaskListener listener = new CopyTaskListener(this, entry, job, fs, job.id);
            fs.addFiles(one, job.rootPath, listener);
            // An item skipped for a name the archive holds is not added, and its source stays.
            if (move && !job.isCancelled() && listener.resultFile != null) {
                entry.getFileSystem().delete(entry, 0, null, false);
            }
            registerItem(entry, job);
        }
    }

    /** Packs the items into the archive that the job's options name (the archive dialog's file name, in rootPath), else rootPath. */
    public void handleBatch(ArrayList items, ArchiveJob job, boolean notify) throws Exception {
        ConnectionSettings settings = job.actionOptions != null ? job.actionOptions : new ConnectionSettings();
        // Archived separately (the dialog's "archive files separately": archived), each item is packed alone, into an archive named after it.
        String name = settings.archived && items.size() == 1 ? ((FileEntry7) items.get(0)).getName() + settings.suffix : settings.host;
        String archive = !StringUtils2.isEmpty(name) ? StringUtils2.joinPath(job.rootPath, name) : job.rootPath;
        PathUtils.openArchive(new ForwardingProgressListener(this, job, (byte) 0), archive, items, null, null, settings);
        for (java.lang.Object o : items) {
            registerItem((FileEntry7) o, job);
            // The dialog's "delete source" (readOnly), as executeOn does it for an extracted archive.
            if (settings.readOnly) {
                ((FileEntry7) o).getFileSystem().delete((FileEntry7) o, 0, null, false);
            }
        }
        if (notify) {
            postProgress(0L, job, true);
        }
    }

    /** Action 5 (extract, as the browse screen's "extract to" and the result message name it): unpacks the archive into rootPath. */
    public FileEntry7 createItem(FileEntry7 entry, String rootPath, ArchiveJob job) throws Exception {
        return executeOn(entry, rootPath, job);
    }

    /**
     * Converts an item to the format in the job's "to" option, as the convert dialog (PdfConvertListener) sets it,
     * written beside it in rootPath under a free name: an image to png, jpeg or webp; a text file to PDF and a PDF to
     * text through the PDF add-on (PdfDocumentBridge), refused without it as the PDF viewer's export is; a key store
     * to another type, each entry under the dialog's store and key passwords; an archive (a cbr to cbz) unpacked by
     * the app's archive reading and packed by the Pack job's writer, which refuse where the Archive add-on is needed.
     */
    public FileEntry7 convert(FileEntry7 entry, ArchiveJob job) throws Exception {
        Properties options = job.options != null ? job.options : new Properties();
        String to = options.getProperty("to", "");
        String folder = job.rootPath != null ? job.rootPath : entry.getParentPath();
        AbstractFileSystem fs = EncryptionChecker.get(folder);
        String path = StringUtils2.joinPath(folder, StringUtils2.stripExtension(entry.getName()) + "." + to);
        if (fs.exists(path)) {
            path = fs.getUniquePath(false, path, "", new AtomicInteger(1), false, true);
        }
        // The dialog keeps both passwords as ThreadUtils.encode(11, their UTF-8 bytes).
        String pass = new String(ThreadUtils.decode(11, options.getProperty("pass", "")), Charsets.DEFAULT);
        String keyPass = new String(ThreadUtils.decode(11, options.getProperty("keypass", "")), Charsets.DEFAULT);
        String charset = options.getProperty("charset", "");
        android.graphics.Bitmap.CompressFormat format = "png".equals(to) ? android.graphics.Bitmap.CompressFormat.PNG
                : "jpeg".equals(to) ? android.graphics.Bitmap.CompressFormat.JPEG
                : "webp".equals(to) ? android.graphics.Bitmap.CompressFormat.WEBP : null;
        if ("txt".equals(to)) {
            // The charset combo's Auto leaves the charset empty.
            PdfDocumentBridge.exportPdfToText(entry, path, StringUtils2.isEmpty(charset) ? Charsets.DEFAULT.name() : charset, pass, Thread.currentThread());
        } else if ("pdf".equals(to)) {
            // Without the PDF add-on, refused with its message, as exportPdfToText is.
            if (!Addons.pdf.checkInstalled(null)) {
                throw new Exception(LocaleHelper.getString(com.fenbemex.beta.R.string.install_update_addon));
            }
            try (java.io.InputStream in = entry.openStream(0L);
                 BufferingOutputStream out = new BufferingOutputStream(fs.openOutputStream(-1L, path), SdFileSystem.bufferSize)) {
                // The paper size (layout) goes as the add-on's text argument, at single line spacing.
                new PdfDocumentBridge().convertTextToPdf(in, out, charset, options.getProperty("font_path", ""),
                        AppUtils4.parseIntOr(12, options.getProperty("font_size", "")), 1f, options.getProperty("layout", "-1"), Thread.currentThread());
            }
        } else if (",jks,bks,pkcs12,uber,".contains("," + to + ",")) {
            // BKS and UBER come from the app's Bouncy Castle provider.
            ProviderRegistry.initProviders();
            java.security.KeyStore source = ImageCrypto.openKeyStore(entry.openStream(0L), pass.toCharArray(), options.getProperty("from", entry.ext));
            java.security.KeyStore target = LibUtils.getKeyStore(to);
            target.load(null, null);
            for (String alias : java.util.Collections.list(source.aliases())) {
                if (source.isKeyEntry(alias)) {
                    target.setKeyEntry(alias, source.getKey(alias, keyPass.toCharArray()), keyPass.toCharArray(), source.getCertificateChain(alias));
                } else {
                    target.setCertificateEntry(alias, source.getCertificate(alias));
                }
            }
            SigningUtils.storeKeyStore(null, path, target, pass.toCharArray());
        } else if (format == null) {
            // The archive targets: what the archive holds, unpacked into a temp folder, is packed anew.
            String temp = StringUtils2.joinPath(AppUtils2.getTempDir(), "convert-" + System.currentTimeMillis());
            AbstractFileSystem tempFs = EncryptionChecker.get(temp);
            tempFs.createFolder(temp, null, 755);
            try {
                CopyProgressListener listener = new CopyProgressListener(this, job, job.offset, entry, temp, entry.getFileSystem(), tempFs, job.id);
                if (!PathUtils.extractArchive(entry.getPath(), temp, listener, pass, false, false)) {
                    return null;
                }
                // A cbz is a zip.
                ConnectionSettings settings = ArchiveDialog.buildOptions("cbz".equals(to) ? "zip" : to, entry, null);
                PathUtils.openArchive(new ForwardingProgressListener(this, job, (byte) 0), path, tempFs.listChildren(temp), null, null, settings);
            } finally {
                PathUtils.deleteRecursively(temp);
            }
        } else {
            if (!MimeTypes.isImage(entry.ext)) {
                throw new exceptions.NotSupportedException();
            }
            android.graphics.Bitmap bitmap;
            try (java.io.InputStream in = entry.openStream(0L)) {
                bitmap = android.graphics.BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new exceptions.NotSupportedException();
            }
            try (java.io.OutputStream out = fs.openOutputStream(-1L, path)) {
                bitmap.compress(format, 95, out);
            } finally {
                bitmap.recycle();
            }
        }
        registerItem(entry, job);
        postProgress(1L, job, false);
        return fs.getEntry(path);
    }

    /** Backs up entry (an installed app's APK, named for the app) as a copy in rootPath, under a free name; an app split over several APKs as one bundle (resolve). */
    public FileEntry7 createCopy(FileEntry7 entry, String rootPath, boolean overwrite, ArchiveJob job, boolean folderOnly) throws Exception {
        AbstractFileSystem fs = EncryptionChecker.get(rootPath);
        String path = StringUtils2.joinPath(rootPath, entry.getName());
        if (fs.exists(path)) {
            path = fs.getUniquePath(false, path, "", new AtomicInteger(1), entry.isDirectory, true);
        }
        FileEntry7 result = resolve(entry, rootPath, overwrite, job, false);
        if (result == null) {
            result = fs.copyEntry(entry, path, true, null, null);
        }
        registerItem(entry, job);
        postProgress(1L, job, false);
        return result;
    }

    /**
     * Extracts the archive entry into rootPath, or into a folder named after the archive there when the extract
     * dialog chose a separate folder (ExtractClickListener: MODE 0); an entry whose name exists there follows the
     * job's overwrite mode. The dialog's key opens an encrypted archive, and DELETE_SOURCE deletes it once unpacked.
     */
    public FileEntry7 executeOn(FileEntry7 archive, String rootPath, ArchiveJob job) throws Exception {
        Properties options = job.options != null ? job.options : new Properties();
        String password = job.actionOptions != null ? job.actionOptions.password : options.getProperty("key");
        if ("0".equals(options.getProperty(RenameKeys.MODE))) {
            rootPath = StringUtils2.joinPath(rootPath, StringUtils2.stripExtension(archive.getName()));
            EncryptionChecker.get(rootPath).createFolder(rootPath, null, 755);
        }
        CopyProgressListener listener = new CopyProgressListener(this, job, job.offset, archive, rootPath, archive.getFileSystem(), EncryptionChecker.get(rootPath), job.id);
        // The last flag keeps existing files of the entry's size (skipExisting); the listener applies the overwrite mode.
        if (!PathUtils.extractArchive(archive.getPath(), rootPath, listener, password, false, false)) {
            return null;
        }
        registerItem(archive, job);
        if (Boolean.parseBoolean(options.getProperty(RenameKeys.DELETE_SOURCE))) {
            archive.getFileSystem().delete(archive, 0, null, false);
        }
        return EncryptionChecker.get(rootPath).getEntry(rootPath);
    }

    /** Items copied in from outside the target that are gone from their old place leave the media index. */
    public void handleMissing(ArrayList keys, AbstractFileSystem fs, String rootPath, ArchiveJob job) {
        for (java.lang.Object key : keys) {
            String path = String.valueOf(key);
            AbstractFileSystem own = EncryptionChecker.get(path);
            if (!own.exists(path)) {
                FileStateTracker.removeMedia(FileEntry7.create(path, "", own, false));
            }
        }
    }

    /**
     * An installed app split over several APKs, copied into folder as one ".apks" bundle (a zip
     * of the base and split APKs) that can be shared and installed as a whole. Null when the
     * entry is no such app (the app is looked up by the package name that its row carries); a
     * cancelled token stops it. (notify: the callers' media-scan flag;
     * a temp bundle is not scanned.)
     */
    public FileEntry7 resolve(FileEntry7 entry, String folder, boolean overwrite, ArchiveJob token, boolean notify) throws Exception {
        android.content.pm.ApplicationInfo info = entry.meta instanceof ContentInfo2 ? PackageUtils.findApplicationInfo(((ContentInfo2) entry.meta).subtitle) : null;
        if (info == null || info.splitSourceDirs == null) {
            return null;
        }
        String name = StringUtils2.stripExtension(entry.getName()) + ".apks";
        java.io.File target = new java.io.File(StringUtils2.joinPath(folder, name));
        if (target.exists() && !overwrite) {
            return SdFileSystem.toFileEntry(target);
        }
        target.getParentFile().mkdirs();
        target.delete();
        try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(target)) {
            ArrayList<java.io.File> apks = new ArrayList<>();
            apks.add(new java.io.File(info.sourceDir));
            for (String split : info.splitSourceDirs) {
                apks.add(new java.io.File(split));
            }
            for (java.io.File apk : apks) {
                if (token != null && token.isCancelled()) {
                    throw new InterruptedException();
                }
                zip.addFile(apk);
            }
        }
        return SdFileSystem.toFileEntry(target);
    }
}
