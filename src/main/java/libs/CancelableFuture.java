/*
 * Wraps a Future so that cancelling runs the given Cancellable task rather than the delegate's own
 * cancel, and records that in an AtomicBoolean. isCancelled and isDone take the read lock, while
 * cancel takes the write lock, so a status read cannot interleave with a cancel in progress. Both
 * get methods go straight to the delegate without the lock.
 */
package libs;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class CancelableFuture implements Future {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final Future delegate;
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Cancellable task;

    public CancelableFuture(Future delegate, Cancellable task) {
        this.delegate = delegate;
        this.task = task;
    }

    @Override
    public final java.lang.Object get() throws InterruptedException, ExecutionException {
        return this.delegate.get();
    }

    @Override
    public final boolean isCancelled() {
        this.lock.readLock().lock();
        try {
            return this.cancelled.get();
        } finally {
            this.lock.readLock().unlock();
        }
    }

    @Override
    public final boolean isDone() {
        this.lock.readLock().lock();
        try {
            // Reports done as soon as cancel succeeds, even if the delegate is still running.
            return this.cancelled.get() || this.delegate.isDone();
        } finally {
            this.lock.readLock().unlock();
        }
    }

    @Override
    public final java.lang.Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.delegate.get(timeout, unit);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        AtomicBoolean cancelled = this.cancelled;
        this.lock.writeLock().lock();
        try {
            // The write-lock holder may also take the read lock inside isDone, so this nested call
            // does not block. getAndSet lets only the first cancel through, and later calls return
            // false.
            if (isDone() || cancelled.getAndSet(true)) {
                return false;
            }
            // mayInterruptIfRunning is not consulted, and the delegate's cancel is not called.
            this.task.cancel();
            return true;
        } catch (Throwable th) {
            // If the task throws, the flag is cleared so a later cancel can try again. The error
            // is rethrown as a WrappedException3, without wrapping one that already is.
            cancelled.set(false);
            throw (th instanceof WrappedException3 ? (WrappedException3) th : new WrappedException3(th));
        } finally {
            this.lock.writeLock().unlock();
        }
    }
}
