package libs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the package installers (the system PackageInstaller session in PackageInstallerManager,
 * root or Shizuku in InstallerHolder). Installs run one at a time from a queue; each has a
 * progress id, and its final status (1 installed, 2 failed) is kept in results, which the
 * installer and installEntries wait on, and is handed to every added callback.
 */
public abstract class PackageInstallBase {
    /** Final status by progress id. */
    public static final HashMap results = new HashMap();
    public static final AtomicLong nextId = new AtomicLong(1L);

    public final ArrayList<ResultListener2> callbacks = new ArrayList<>();
    public final LinkedList<Job> queue = new LinkedList<>();
    public Job current;
    public boolean running;

    /** One package to install: the picked file and the apk files it stands for. */
    public static final class Job {
        public final long id;
        public final FileEntry7 file;
        public final List files;

        public Job(long id, FileEntry7 file, List files) {
            this.id = id;
            this.file = file;
            this.files = files;
        }
    }

    /** Installs files as one package and blocks until its status is known. */
    public abstract boolean installPackage(long progressId, List files, FileEntry7 originalFile);

    public final void addCallback(ResultListener2 listener) {
        synchronized (callbacks) {
            if (!callbacks.contains(listener)) {
                callbacks.add(listener);
            }
        }
    }

    /** Queues file (its apks in files) and waits for the result; true once it is installed. */
    public final boolean installEntries(FileEntry7 file, List files) {
        Job job = new Job(nextId.getAndIncrement(), file, files);
        synchronized (this) {
            queue.add(job);
        }
        startNext();
        Long key = Long.valueOf(job.id);
        while (true) {
            synchronized (results) {
                Integer status = (Integer) results.get(key);
                if (status != null) {
                    return status == 1;
                }
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the next queued install on a worker thread unless one is running. */
    public final void startNext() {
        final Job job;
        synchronized (this) {
            if (running || queue.isEmpty()) {
                return;
            }
            job = queue.removeFirst();
            current = job;
            running = true;
        }
        new InterruptibleThread(() -> {
            boolean ok = false;
            try {
                ok = installPackage(job.id, job.files, job.file);
            } catch (Throwable e) {
                notifyResult(job.file, 2, job.id, StringUtils2.describe(e));
            }
            synchronized (results) {
                if (!results.containsKey(Long.valueOf(job.id))) {
                    results.put(Long.valueOf(job.id), ok ? 1 : 2);
                }
            }
            synchronized (PackageInstallBase.this) {
                if (current == job) {
                    running = false;
                    current = null;
                }
            }
            startNext();
        }, "INSTALL").start();
    }

    /** Records the status of a progress id and tells the callbacks (code 1 installed, 2 failed). */
    public final void notifyResult(FileEntry7 file, int code, long progressId, String message) {
        synchronized (results) {
            results.put(Long.valueOf(progressId), code);
        }
        ArrayList<ResultListener2> listeners;
        synchronized (callbacks) {
            listeners = new ArrayList<>(callbacks);
        }
        for (ResultListener2 listener : listeners) {
            listener.onResult(code, message, file);
        }
    }

    /** The current install failed: the queue goes on with the next one. */
    public void onFailed() {
        synchronized (this) {
            running = false;
            current = null;
        }
        startNext();
    }
}
