package libs;

import java.lang.ref.Reference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The HTTP connections kept for reuse. A connection that no call holds is idle; cleanup closes
 * the one idle longest once it passes the keep-alive time or more than idleLimit are idle. The
 * cleanup task runs on the shared executor while the pool holds connections.
 */
public final class ConnectionPool {
	public static final Executor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), runnable -> {
				Thread thread = new Thread(runnable, "HTTP ConnectionPool");
				thread.setDaemon(true);
				return thread;
			});

	/** Routes that failed to connect lately; new connections try them last. */
	public static final class RouteDatabase {
		public final LinkedHashSet<Route> failedRoutes = new LinkedHashSet<>();

		public synchronized void failed(Route route) {
			failedRoutes.add(route);
		}

		public synchronized void connected(Route route) {
			failedRoutes.remove(route);
		}

		public synchronized boolean shouldPostpone(Route route) {
			return failedRoutes.contains(route);
		}
	}

	public final int idleLimit;
	public final long keepAliveNanos;
	public final ArrayDeque<RealConnection> connections = new ArrayDeque<>();
	public final RouteDatabase routeDatabase = new RouteDatabase();
	public final Runnable cleanupRunnable = new ActionRunnable2(this, (byte) 16);
	public boolean cleanupRunning;

	/** At most 5 idle connections, each kept keepAliveMillis. */
	public ConnectionPool(long keepAliveMillis) {
		this(5, keepAliveMillis);
	}

	public ConnectionPool(int idleLimit, long keepAliveMillis) {
		if (keepAliveMillis <= 0) {
			throw new IllegalArgumentException("keepAlive <= 0: " + keepAliveMillis);
		}
		this.idleLimit = idleLimit;
		this.keepAliveNanos = TimeUnit.MILLISECONDS.toNanos(keepAliveMillis);
	}

	/**
	 * Gives the call a pooled connection that can carry the address (over one of the routes, when
	 * given), and a multiplexed one only when requireMultiplexed. The pool lock must be held.
	 */
	public boolean tryAcquire(Address address, ConnectionLease call, List routes, boolean requireMultiplexed) {
		if (!Thread.holdsLock(this)) {
			throw new AssertionError();
		}
		for (RealConnection connection : connections) {
			if (requireMultiplexed && !connection.isMultiplexed()) {
				continue;
			}
			if (connection.isEligible(address, routes)) {
				call.acquireConnection(connection);
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the connection idle longest when it is past the keep-alive time or too many are idle.
	 * Returns 0 to run again at once, the nanoseconds until the next check, or -1 when the pool is
	 * empty and cleanup stops.
	 */
	public long cleanup(long now) {
		int inUse = 0;
		int idle = 0;
		RealConnection longestIdle = null;
		long longestIdleNanos = Long.MIN_VALUE;
		synchronized (this) {
			for (RealConnection connection : connections) {
				if (pruneAndGetAllocationCount(connection, now) > 0) {
					inUse++;
					continue;
				}
				idle++;
				long idleNanos = now - connection.idleAt;
				if (idleNanos > longestIdleNanos) {
					longestIdleNanos = idleNanos;
					longestIdle = connection;
				}
			}
			if (longestIdleNanos >= keepAliveNanos || idle > idleLimit) {
				connections.remove(longestIdle);
			} else if (idle > 0) {
				return keepAliveNanos - longestIdleNanos;
			} else if (inUse > 0) {
				return keepAliveNanos;
			} else {
				cleanupRunning = false;
				return -1;
			}
		}
		closeQuietly(longestIdle.socket);
		return 0;
	}

	/**
	 * Drops the calls that were collected without releasing the connection, and returns how many
	 * still hold it. A connection whose last call leaked that way counts as idle since the
	 * keep-alive time ago, so it goes at once.
	 */
	private int pruneAndGetAllocationCount(RealConnection connection, long now) {
		List allocations = connection.allocations;
		boolean leaked = false;
		for (Iterator it = allocations.iterator(); it.hasNext();) {
			if (((Reference) it.next()).get() == null) {
				LimbOps.logWarning("A connection was leaked. Did you forget to close a response body?");
				it.remove();
				connection.noNewStreams = true;
				leaked = true;
			}
		}
		if (leaked && allocations.isEmpty()) {
			connection.idleAt = now - keepAliveNanos;
		}
		return allocations.size();
	}

	private static void closeQuietly(java.net.Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (java.io.IOException ignored) {
			}
		}
	}
}
