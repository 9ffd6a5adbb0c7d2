/*
 * Keeps a single, lazily created background HandlerThread and its Handler in static fields, with
 * both methods guarding them by `lock`. `getHandler` starts a new thread and handler when none
 * exists or the old thread has died, then returns the current handler. `quitThread` stops the
 * thread and clears both fields, so the next `getHandler` call starts a fresh thread.
 */
package libs;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class for handling non-UI based background tasks.
 */
public abstract class BackgroundHandler {
    public static final AtomicInteger threadCounter = new AtomicInteger();

    public static final Handler mainHandler = AppUtils4.mainHandler();

    public static final Codec defaultCodec = new Codec((byte) 6);

    /**
     * Null until the first `getHandler` call, and null again after `quitThread`; both methods here
     * read and write it while holding `lock`.
     */
    public static HandlerThread thread;

    public static Handler handler;

    public static final java.lang.Object lock = new java.lang.Object();

    /** Descriptors that FileProvider has open; the last one to end schedules cleanupTask. */
    public static final AtomicInteger sessionCount = new AtomicInteger();

    /** Quits the handler thread once no descriptor has needed it for a while. */
    public static final Runnable cleanupTask = defaultCodec;


    public static void quitThread() {
        synchronized (lock) {

            if (thread != null) {

                // Any failure while stopping the thread is swallowed, so the fields below are
                // still cleared and a later `getHandler` can start over.
                try {
                    if (DeviceInfo.shouldQuitSafely()) {
                        HandlerThreadUtil.stopThread(thread);
                    }
                    else {
                        thread.quit();
                    }
                }
                catch (final Throwable er) {
                    // Ignore
                }

                thread = null;
                handler = null;
            }

        }
    }

    public static Handler getHandler() {
        final Handler current;
        synchronized (lock) {

            // A thread that exists but is no longer alive is replaced together with its handler.
            if (thread == null || !thread.isAlive() || thread.getState() == Thread.State.TERMINATED) {
                // The thread name is "h-" followed by the current time in milliseconds.
                final java.lang.String id = "h-" + java.lang.System.currentTimeMillis();
                thread = new HandlerThread(id, android.os.Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();

                // `getLooper` waits for the started thread to prepare its looper, which is why
                // `start()` must come first.
                handler = new Handler(thread.getLooper());
            }
            // The handler is copied to a local while the lock is held, so the returned value stays
            // consistent even if `quitThread` clears the field right afterwards.
            current = handler;
        }
        return current;
    }
}
