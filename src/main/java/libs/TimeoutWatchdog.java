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
    private static final long IDLE_NANOS = TimeUnit.SECONDS.toNanos(60);
    /** Set while a WatchdogThread runs; takeNext hands it back once the thread has been idle. */
    static TimeoutWatchdog sentinel;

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
            if (sentinel == null) {
                sentinel = new TimeoutWatchdog() {
                };
                new WatchdogThread().start();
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

    /**
     * Called by the watchdog thread under the class lock: the watched timeout whose deadline has
     * passed, taken off the list and marked timed out; null after waiting for the nearest
     * deadline; the sentinel once nothing has been watched for a minute.
     */
    static TimeoutWatchdog takeNext() throws InterruptedException {
        if (watched.isEmpty()) {
            long start = System.nanoTime();
            TimeUnit.NANOSECONDS.timedWait(TimeoutWatchdog.class, IDLE_NANOS);
            return watched.isEmpty() && System.nanoTime() - start >= IDLE_NANOS ? sentinel : null;
        }
        TimeoutWatchdog next = watched.get(0);
        for (TimeoutWatchdog timeout : watched) {
            if (timeout.deadlineNanos - next.deadlineNanos < 0) {
                next = timeout;
            }
        }
        long remaining = next.deadlineNanos - System.nanoTime();
        if (remaining > 0) {
            TimeUnit.NANOSECONDS.timedWait(TimeoutWatchdog.class, remaining);
            return null;
        }
        watched.remove(next);
        next.timedOut = true;
        return next;
    }

    /** Runs onTimeout on the watchdog thread; a failure is logged. */
    final void timedOut() {
        try {
            onTimeout();
        } catch (RuntimeException e) {
            AppLogger.errorTagged("Watchdog", StringUtils2.stackTraceOf(e));
        }
    }
}
