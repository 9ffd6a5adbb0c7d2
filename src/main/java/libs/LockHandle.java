/*
 * Wraps a NamedLock built from a name, a ThrowableMapper, an optional ReentrantLock and a
 * Deadline, and forwards timed, default and release calls to it.
 */
package libs;

import java.util.concurrent.locks.ReentrantLock;

public final class LockHandle {
    public static final TypedHelper DEFAULT_LOCK = new TypedHelper((byte)17, false);
    public final NamedLock file;
    public LockHandle(final String s, final ThrowableMapper throwableMapper, final Deadline deadline) {
        this.file=new NamedLock(s, throwableMapper, null, deadline);
    }
    public LockHandle(final String s, final ThrowableMapper throwableMapper, final ReentrantLock reentrantLock, final Deadline deadline) {
        this.file=new NamedLock(s, throwableMapper, reentrantLock, deadline);
    }
    public final void lockFor(final long n) {
        this.file.lockTimed(n);
    }
    public final void lockNow() {
        // Every handle passes the same static DEFAULT_LOCK argument.
        this.file.lockWith(LockHandle.DEFAULT_LOCK);
    }
    public final void unlock() {
        // Releases the NamedLock's lock field directly, so callers pair it with an earlier lockFor
        // or lockNow.
        this.file.lock.unlock();
    }
    @Override
    public final String toString() {
        return this.file.name;
    }
}
