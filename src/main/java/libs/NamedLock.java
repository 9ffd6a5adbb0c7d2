package libs;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named value that threads wait for, the state behind a LockHandle: lockWith delivers the value
 * and wakes the waiters, lockTimed waits for it. A failure while waiting leaves through the
 * mapper. The lock may be shared with other handles; without one a new lock is made.
 */
public final class NamedLock {
    public final String name;
    public final ThrowableMapper mapper;
    public final ReentrantLock lock;
    public final Condition delivered;
    public final Logger2 log;
    public Object value;

    public NamedLock(String name, ThrowableMapper mapper, ReentrantLock lock, Deadline loggers) {
        this.name = name;
        this.mapper = mapper;
        this.lock = lock == null ? new ReentrantLock() : lock;
        this.delivered = this.lock.newCondition();
        this.log = loggers.getLogger(NamedLock.class);
    }

    /** Sets the value and wakes every waiter. */
    public void lockWith(Object val) {
        lock.lock();
        try {
            log.debug("Setting <<{}>> to `{}`", name, val);
            value = val;
            delivered.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits up to timeout milliseconds for the value and returns it; when the time runs out or
     * the wait is interrupted, the mapped TimeoutException or InterruptedException is thrown.
     */
    public Object lockTimed(long timeout) {
        lock.lock();
        try {
            long left = TimeUnit.MILLISECONDS.toNanos(timeout);
            if (value == null) {
                log.debug("Awaiting <<{}>>", name);
            }
            while (value == null) {
                if (left <= 0L) {
                    throw NamedLock.<RuntimeException>rethrow(mapper.map(new TimeoutException("Timeout expired: " + timeout + " MILLISECONDS")));
                }
                left = delivered.awaitNanos(left);
            }
            return value;
        } catch (InterruptedException e) {
            throw NamedLock.<RuntimeException>rethrow(mapper.map(e));
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public String toString() {
        return name;
    }
}
