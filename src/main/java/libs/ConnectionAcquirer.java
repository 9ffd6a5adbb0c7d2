/*
 * Chooses a connection for a call in locked phases around blocking work: first the call's own
 * connection or a pooled match, then either a pooled match over a fresh route batch or a new
 * connection on the next route, and after connecting, one more pool check that may replace the new
 * connection. findHealthyConnection retries findConnection until a result passes its check, and
 * hasRouteAvailable tells whether a route remains.
 */
package libs;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/*
 * Finds a connection for a call: the call's current connection, a pooled one,
 * or a new connection over the next route. Shared state is guarded by the
 * connection pool's lock.
 */
public final class ConnectionAcquirer {
	public final ConnectionPool pool;
	public final Address address;
	public final ConnectionLease call;
	public final TypedHelper eventListener;

	/**
	 * Current route batch, with maxSize as its cursor: with 3 items and maxSize 1, the next pick
	 * is items.get(1) and maxSize becomes 2, and the batch counts as exhausted at 3.
	 */
	public ObjectPool routeSelection;
	public RealConnection reusedConnection;
	public final RouteSelector routeSelector;
	public boolean noNewStreams;
	/**
	 * Route saved for the next attempt; findConnection takes it first and clears it.
	 */
	public Route nextRoute;
  
	public ConnectionAcquirer(ConnectionLease call, ConnectionPool connectionPool, Address address2, CallInfo sourceHint, TypedHelper eventListener) {
		this.call = call;
		this.pool = connectionPool;
		this.address = address2;
		this.eventListener = eventListener;
		this.routeSelector = new RouteSelector(address, connectionPool.routeDatabase, sourceHint, eventListener);
	}

	public final RealConnection findConnection(int connectTimeout, int readTimeout, int writeTimeout, boolean demandReusable) throws IOException {
		boolean allocatedReusable;
	    Route planner = null;
	    boolean zombieFound = false;
		RealConnection candidate = null;
		Socket toClose;
		
		synchronized (pool) {
			if (call.isCanceled()) throw new IOException("Canceled");
			this.noNewStreams = false;
			RealConnection released = this.call.connection;
			// A held connection that takes no new streams is detached, and its socket is closed
			// only after the lock is released.
			toClose = released != null && released.noNewStreams ? this.call.removeFromPool() : null;
			candidate = this.call.connection;
			// The previous connection only counts as released if the call no longer holds one
			allocatedReusable = released != null && candidate == null;
	
			if (candidate == null) {
				Address address = this.address;
				if (this.pool.tryAcquire(address, this.call, null, false)) {
					candidate = this.call.connection;
					zombieFound = true;
				} else {
					planner = this.nextRoute;
					if (planner != null) this.nextRoute = null;
					else if (canReuseConnection()) planner = this.call.connection.route;
				}
			}
		}
	
		IoUtils2.closeQuietly(toClose);
		if (allocatedReusable) this.eventListener.getClass();
		if (zombieFound) this.eventListener.getClass();
		if (candidate != null) return candidate;
	
		boolean countAttempt = false;
		ArrayList plannerr = null;
		// A new batch is fetched outside the lock, and only when there is none yet or its cursor
		// is past the end.
		if (planner == null) {
			if (this.routeSelection == null || this.routeSelection.maxSize >= this.routeSelection.items.size()) {
				this.routeSelection = this.routeSelector.next();
				countAttempt = true;
			}
		}
	
		synchronized (pool) {
			if (call.isCanceled()) throw new IOException("Canceled");
	
			if (countAttempt) {
				ObjectPool bag = this.routeSelection;
				bag.getClass();
				ArrayList list = new ArrayList(bag.items);
				plannerr = list;
				Address address = this.address;
				// With a fresh batch, the pool is asked again using that batch's routes.
				if (pool.tryAcquire(address, call, list, false)) {
					candidate = call.connection;
					zombieFound = true;
				}
			}
	
			if (!zombieFound) {
				if (planner == null) {
					ObjectPool bag = this.routeSelection;
					if (bag.maxSize < bag.items.size()) {
						// Takes the next untried route; an exhausted batch raises
						// NoSuchElementException.
						planner = (Route) bag.items.get(bag.maxSize++);
					} else {
						throw new NoSuchElementException();
					}
				}
				candidate = new RealConnection(pool, planner);
				this.reusedConnection = candidate;
			}
		}
	
		if (zombieFound) {
			this.eventListener.getClass();
			return candidate;
		}
	
		// Connecting blocks, so no lock is held while it runs.
		candidate.connect(connectTimeout, readTimeout, writeTimeout, demandReusable, this.eventListener);
		this.pool.routeDatabase.connected(candidate.route);
		Socket connection = null;
		
		synchronized (pool) {
			this.reusedConnection = null;
			ConnectionPool pool2 = this.pool;
			Address address2 = this.address;
			// If the pool now yields a connection, the new one is marked noNewStreams and its
			// socket is closed, the pooled one is returned, and the route is saved in nextRoute.
			if (pool2.tryAcquire(address2, this.call, plannerr, true)) {
				candidate.noNewStreams = true;
				connection = candidate.socket;
				candidate = this.call.connection;
				this.nextRoute = planner;
			} else {
				pool2.getClass();
				if (!Thread.holdsLock(pool2)) throw new AssertionError();
				// The cleanup task is submitted only while cleanupRunning is unset.
				if (!pool2.cleanupRunning) {
					pool2.cleanupRunning = true;
					ConnectionPool.executor.execute(pool2.cleanupRunnable);
				}
				pool2.connections.addLast(candidate);
				this.call.acquireConnection(candidate);
			}
		}
	
		IoUtils2.closeQuietly(connection);
		this.eventListener.getClass();
		return candidate;
	}
  
	public final RealConnection findHealthyConnection(int connectTimeout, int readTimeout, int writeTimeout, boolean connectionRetryEnabled, boolean doExtensiveHealthChecks) throws IOException {
	    while (true) {
			RealConnection candidate = findConnection(connectTimeout, readTimeout, writeTimeout, connectionRetryEnabled);
			boolean isPool = false;
			
			synchronized (pool) {
				// A connection like this skips the health check; any other is checked, and one
				// that fails is closed before the loop retries.
				isPool = candidate.allocationCount == 0 && candidate.allocations == null;
			}
	
			if (isPool) return candidate;
			if (candidate.isHealthy(doExtensiveHealthChecks)) return candidate;
			candidate.close();
		}
	}
  
	public final boolean hasRouteAvailable() {
		synchronized (pool) {
			if (this.nextRoute != null) return true;
			// The reusable connection's route is stored so that the next findConnection starts
			// from it.
			if (canReuseConnection()) {
				this.nextRoute = this.call.connection.route;
				return true;
			}
	
			if (this.routeSelection != null && this.routeSelection.maxSize < this.routeSelection.items.size()) return true;
			RouteSelector sel = this.routeSelector;
			if (sel.nextRouteIndex < ((java.util.List) sel.routes).size() || !((ArrayList) sel.postponedRoutes).isEmpty()) return true;
			return false;
		}
	}
  
	public final boolean canReuseConnection() {
		ConnectionLease call = this.call;
		// Reuse needs a held connection with no streams whose URL matches this address.
		boolean allocatedReusable = call.connection != null && call.connection.streamCount == 0;
		return allocatedReusable && IoUtils2.isSameUrl(call.connection.route.address.url, this.address.url);
	}
  
	public final void markNoNewStreams() {
		// Calling this while already holding the pool lock goes to
		// ErrorThrower.throwAssertionEmpty instead of setting the flag.
		if (!Thread.holdsLock(this.pool)) {
			synchronized (this.pool) {
				this.noNewStreams = true;
			}
		} else {
			ErrorThrower.throwAssertionEmpty();
		}
	}
}
