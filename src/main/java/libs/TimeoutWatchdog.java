package libs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A timeout that a shared watchdog thread enforces: between enter and exit, once timeoutNanos have
 * passed, onTimeout runs on the watchdog thread (to close a socket or cancel a call, say). exit
 * tells whether that happened. A timeout of 0 is never watched.
 */
public abstract class TimeoutWatchdog extends Timeout {
    private static final List<TimeoutWatchdog> watched = new ArrayList<>();
    private static Thread watchdog;

    private boolean inQueue;
    private long deadlineNanos;
    private boolean timedOut;

    public TimeoutWatchdog setTimeoutNanos(long timeoutNanos) {
        if (timeoutNanos < 0) {
            throw new IllegalArgumentException("timeout < 0: " + timeoutNanos);
        }
        this.timeoutNanos = timeoutNanos;
        return this;
    }

    public final void enter() {
        if (inQueue) {
            throw new IllegalStateException("Unbalanced enter/exit");
        }
        long now = System.nanoTime();
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        long deadline = timeoutNanos != 0 ? now + timeoutNanos : deadlineNanoTime;
        if (timeoutNanos != 0 && hasDeadline) {
            deadline = Math.min(deadline, deadlineNanoTime);
        }
        synchronized (TimeoutWatchdog.class) {
            inQueue = true;
            timedOut = false;
            deadlineNanos = deadline;
            watched.add(this);
            if (watchdog == null) {
                watchdog = new Thread(TimeoutWatchdog::watch, "Watchdog");
                watchdog.setDaemon(true);
                watchdog.start();
            }
            TimeoutWatchdog.class.notifyAll();
        }
    }

    /** Stops watching; true when the timeout fired meanwhile. */
    public final boolean exit() {
        synchronized (TimeoutWatchdog.class) {
            if (!inQueue) {
                return false;
            }
            inQueue = false;
            return !watched.remove(this);
        }
    }

    public final boolean hasTimedOut() {
        synchronized (TimeoutWatchdog.class) {
            return timedOut;
        }
    }

    /** The exception a timed out operation throws: InterruptedIOException("timeout") with cause. */
    public IOException createTimeoutException(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    public void onTimeout() {
    }

    private static void watch() {
        while (true) {
            TimeoutWatchdog expired = null;
            synchronized (TimeoutWatchdog.class) {
                long now = System.nanoTime();
                long waitNanos = TimeUnit.SECONDS.toNanos(60);
                for (TimeoutWatchdog timeout : watched) {
                    long remaining = timeout.deadlineNanos - now;
                    if (remaining <= 0) {
                        expired = timeout;
                        break;
                    }
                    waitNanos = Math.min(waitNanos, remaining);
                }
                if (expired != null) {
                    watched.remove(expired);
                    expired.timedOut = true;
                } else {
                    try {
                        TimeUnit.NANOSECONDS.timedWait(TimeoutWatchdog.class, waitNanos);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
            }
            try {
                expired.onTimeout();
            } catch (RuntimeException e) {
                AppLogger.errorTagged("Watchdog", StringUtils2.stackTraceOf(e));
            }
        }
    }
}
