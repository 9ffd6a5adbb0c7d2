/*
 * A daemon thread that repeatedly takes the next timed-out entry from TimeoutWatchdog and calls
 * its timedOut. It stops when handed the shared sentinel.
 */
package libs;

/**
 * Watches the pending timeouts and fires them once they elapse.
 */
public final class WatchdogThread extends Thread {
    public WatchdogThread() {
        super("Okio Watchdog");
        // As a daemon it does not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                TimeoutWatchdog timedOut;
                synchronized (TimeoutWatchdog.class) {
                    // Taken under the TimeoutWatchdog class lock; a null result just loops again.
                    timedOut = TimeoutWatchdog.takeNext();
                    if (timedOut == null) {
                        continue;
                    }
                    // Clearing the sentinel before returning lets a new watchdog start later.
                    if (timedOut == TimeoutWatchdog.sentinel) {
                        TimeoutWatchdog.sentinel = null;
                        return;
                    }
                }

                // Called outside the lock, so the callback does not block other threads using
                // TimeoutWatchdog.
                timedOut.timedOut();

            } catch (InterruptedException ignored) {
                // After an interrupt the thread pauses 10 ms and keeps watching.
                try {
                    Thread.sleep(10);
                } catch (Throwable th) {
                }
            }
        }
    }
}
