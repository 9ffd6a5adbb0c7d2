package libs;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Named holder for a result or failure that waiting threads block on.
 */
public final class BlockingResultHolder {
	
	public final Logger2 log;
	public final ReentrantLock lock;
	public final Condition ready;
	public final String name;
	public ChunkParser value;
	public Throwable failure;
	
	public BlockingResultHolder(String name) {
		// The logger is named after the class; the holder's name only appears inside log messages.
		this.log = new Logger2(BlockingResultHolder.class.getSimpleName());
		this.name = name;
		this.lock = new ReentrantLock();
		this.ready = lock.newCondition();
	}
	
	/**
	 * Waits up to the specified time for the result; a duration of 0 waits without limit.
	 * A stored failure is rethrown, an interruption is wrapped.
	 *
	 * @return the result, or {@code null} if the wait timed out
	 */
	public Object get(long duration, TimeUnit timeUnit) {
		final String key = name;
		final Logger2 logger = log;
		
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Failure is checked before value, so a stored failure wins even when a value is also
			// set.
			if (failure != null) {
				throw sneakyThrow(failure);
			}
			ChunkParser value = this.value;
			if (value != null) {
				return value;
			}
			logger.debug("Awaiting << {} >>", key);
			
			final Condition ready = this.ready;
			
			if (duration == 0L) {
				// The loop re-checks both fields after every wakeup, which covers spurious
				// wakeups.
				while (this.value == null && failure == null) {
					ready.await();
				}
			} else {
				// The timed branch waits only once and returns null when the time runs out.
				if (!ready.await(duration, timeUnit)) {
					return null;// Timed out
				}
			}
			if (failure != null) {
				logger.warn("<< {} >> woke to: {}", key, failure);
				throw sneakyThrow(failure);
			}
			return this.value;
		} catch (InterruptedException ex) {
			throw new WrappedException3(ex);
		} finally {
			// Unlocking in finally releases the lock on every path, including rethrown failures.
			lock.unlock();
		}
		
	}
	
	/**
	 * @return the name of this holder
	 */
	@Override
	public String toString() {
		return name;
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so any Throwable escapes unchecked. The return type lets
		// callers write throw so that the compiler sees the branch end.
		throw (T) thrown;
	}
	
}
