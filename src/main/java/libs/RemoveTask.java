/*
 * Worker thread that removes deleted paths from the app's index database and from the platform
 * MediaStore. Callers queue file or folder paths. Each round of run snapshots and clears both
 * queues under one lock, waits while other registry jobs are active, and then deletes file rows
 * and folder rows. Every parent directory it saw is then rescanned through FileStateTracker.
 * Rounds are three seconds apart, and the thread ends when a round finds both queues empty or it
 * is interrupted.
 */
package libs;

import android.net.Uri;

import com.fenbemex.AppImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class RemoveTask extends WorkerThread {
    /**
     * MediaStore files URI, or the otherfile URI when only that form is supported, or null when
     * neither is.
     */
    public static final Uri mediaUri;
    public final ArrayList pendingFiles = new ArrayList();
    public final ArrayList pendingFolders = new ArrayList();
    /**
     * Cleared by interrupt() and when run exits, and read by isRunning().
     */
    public volatile boolean running = true;

    static {
        Uri uri;
        String[] strArr = FileStateTracker.projectionBasic;
        if (FeatureFlags2.supportsFileUri()) {
            uri = Uri.parse("content://media/" + "EXTERNAL".toLowerCase(Locale.ROOT) + "/file");
        } else {
            uri = FeatureFlags2.supportsOtherFileUri() ? Uri.parse("content://media/" + "EXTERNAL".toLowerCase(Locale.ROOT) + "/otherfile/media") : null;
        }
        mediaUri = uri;
    }

    public RemoveTask(String str, boolean z) {
        // Queuing before start means the first round finds work. With empty queues, run would exit
        // at once.
        enqueue(str, z);
        start();
    }

    // Sleeps while other jobs are active; returns true if it had to wait on a busy one.
    public static boolean waitForIdle() {
        if (((Registry) AppImpl.cacheManager.registry).activeCount() > 0) {
            try {
                Thread.sleep(3000L);
            } catch (Throwable unused) {
            }
            // The retry recurses, and every round sleeps another 3 seconds. With RecycleHelper.busy
            // it retries while any job is active. Otherwise it retries only while a pending job
            // is a move (action 2) or a rename (action 4).
            if (RecycleHelper.busy) {
                waitForIdle();
                return true;
            }
            for (ArchiveJob job : (List<ArchiveJob>) ((Registry) AppImpl.cacheManager.registry).pending) {
                int i13 = job.action;
                if (i13 == 2 || i13 == 4) {
                    waitForIdle();
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeFromDb(String str) {
        try {
            // The root path is skipped, so its whole tree is never removed from the index. Errors
            // are logged, not thrown.
            if (!"/".equals(str)) {
                if (AppImpl.storage.isIndexEnabled()) {
                    AppImpl.zipHelper.getClass();
                }
                AppImpl.zipHelper.deleteUriTree(-1, str);
            }
        } catch (Throwable th3) {
            Logger3.errorFormat("STORE_REMOVE", "CLEAN_DB", StringUtils.stackTrace(th3));
        }
    }

    /**
     * The same selection and arguments go to the index table "files" when indexing is on, and then
     * to MediaStore. Only the MediaStore row count is returned, or 0 if it is unsupported, the URI
     * is null or the call fails.
     */
    public static int deleteFromMediaStore(String str, String[] strArr) {
        if (AppImpl.storage.isIndexEnabled()) {
            AppImpl.zipHelper.getClass();
            UriDatabase.deleteRows("files", str, strArr);
        }
        if (FeatureFlags2.supportsFileUri()) {
            Uri uri = mediaUri;
            if (uri != null) {
                try {
                    return AppContext.resolver.delete(uri, str, strArr);
                } catch (Throwable th3) {
                    Logger3.errorFormat("STORE_REMOVE", "D", StringUtils.stackTrace(th3));
                    return 0;
                }
            }
        }
        return 0;
    }

    // Deletes the media rows of the given files in batches of up to 200 paths.
    public static int removeFiles(HashSet hashSet, ArrayList arrayList) {
        int i13 = 1;
        try {
            int size = arrayList.size();
            StringBuilder sb3 = new StringBuilder();
            List arrayList2 = new ArrayList();
            int size2 = arrayList.size();
            int i14 = 1;
            for (int i15 = 0; i15 < size2; i15++) {
                String str = (String) arrayList.get(i15);
                // Deleting a .nomedia file drops its parent directory from
                // FileStateTracker.excludedPaths.
                if (str.endsWith("/.nomedia")) {
                    HashSet hashSet2 = FileStateTracker.excludedPaths;
                    synchronized (hashSet2) {
                        if (hashSet2.size() > 0) {
                            hashSet2.remove(StringUtils.parentPath(str));
                        }
                    }
                }
                // If it had to wait, the whole list restarts from its first path. Any selection
                // gathered but not yet sent is dropped and rebuilt.
                if (waitForIdle()) {
                    return removeFiles(hashSet, arrayList);
                }
                // Rows are removed only for paths where AddTask.createFile returns false.
                if (!AddTask.createFile(str)) {
                    removeFromDb(str);
                    if (sb3.length() > 0) {
                        sb3.append(" OR ");
                    }
                    sb3.append("_data=?");
                    arrayList2.add(str);
                }
                // i14 counts processed paths from 1, so a batch is flushed at the last path or at
                // 200 arguments. For 450 removable paths this gives three deletes: at 200, at 400
                // and at 450.
                if (i14 >= size || arrayList2.size() >= 200) {
                    if (sb3.length() > 0) {
                        i13 += deleteFromMediaStore(sb3.toString(), (String[]) arrayList2.toArray(new String[0]));
                    }
                    arrayList2 = new ArrayList();
                    sb3 = new StringBuilder();
                }
                i14++;
                // Every path's parent is recorded for the rescan, including paths whose rows were
                // kept.
                hashSet.add(StringUtils.parentPath(str));
            }
        } catch (Throwable unused) {
        }
        return i13;
    }

    public static void removeFolders(HashSet hashSet, ArrayList arrayList) {
        int size = arrayList.size();
        int i13 = 0;
        while (i13 < size) {
            String str = (String) arrayList.get(i13);
            i13++;
            if (!AddTask.createFile(str)) {
                removeFromDb(str);
                try {
                    deleteFromMediaStore("_data=? OR _data GLOB ?", new String[]{str, escapeGlob(str) + "/*"});
                } catch (Throwable unused) {
                }
            }
            hashSet.add(StringUtils.parentPath(str));
        }
    }

    // Wraps GLOB wildcard characters in brackets so they match literally.
    private static String escapeGlob(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '*' || c == '?' || c == '[') {
                sb.append('[').append(c).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The pendingFiles monitor guards both queues, matching the lock taken in run.
     */
    public final void enqueue(String str, boolean z) {
        Logger3.debugTagged("STORE_REMOVE", "Remove media " + str);
        synchronized (this.pendingFiles) {
            if (z) {
                this.pendingFolders.add(str);
            } else {
                this.pendingFiles.add(str);
            }
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    @Override
    public final void interrupt() {
        this.running = false;
        super.interrupt();
    }

    @Override
    public final void run() {
        ArrayList arrayList;
        ArrayList arrayList2;
        try {
            while (!isInterrupted()) {
                HashSet<String> hashSet = new HashSet<>();
                try {
                    // Copying and clearing both queues under the lock means paths queued during
                    // the deletes wait for the next round.
                    synchronized (this.pendingFiles) {
                        // The thread ends once both queues are drained.
                        if (this.pendingFiles.isEmpty() && this.pendingFolders.isEmpty()) {
                            break;
                        }
                        arrayList = new ArrayList(this.pendingFiles);
                        this.pendingFiles.clear();
                        arrayList2 = new ArrayList(this.pendingFolders);
                        this.pendingFolders.clear();
                    }
                    // Waits before each phase, so deletes do not overlap registry jobs that are
                    // still running.
                    waitForIdle();
                    removeFiles(hashSet, arrayList);
                    waitForIdle();
                    removeFolders(hashSet, arrayList2);
                } catch (Throwable th3) {
                    Logger3.errorFormat("STORE_REMOVE", "FAILED", StringUtils.stackTrace(th3));
                } finally {
                    // Parents are rescanned even when a phase threw, so directories already
                    // touched are refreshed.
                    for (String parent : hashSet) {
                        FileStateTracker.addMediaInternal(FileUtils.fromPath(parent), false, false, false);
                    }
                    hashSet.clear();
                }
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the while condition end the loop.
                    Thread.currentThread().interrupt();
                } catch (Throwable unused) {
                }
            }
        } finally {
            // Marks the thread stopped whether run ended by draining, by interruption or by an
            // exception.
            this.running = false;
            interrupt();
        }
        Logger3.debugTagged("STORE_REMOVE", "Removing media finished.");
    }
}
