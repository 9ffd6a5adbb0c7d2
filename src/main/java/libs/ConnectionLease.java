/*
 * Tracks one call's hold on a pooled RealConnection and its current HttpExchange; its flags and
 * codec are read and written while holding the pool's monitor. acquireConnection attaches the
 * lease by adding a weak allocation entry to the connection. codecFinished records request and
 * response body completion and, once both are done, clears the exchange and tries to release.
 * noMoreExchanges marks the lease released and tries the same. maybeReleaseConnection detaches
 * through removeFromPool and closes the socket outside the lock when the pool drops the
 * connection, while cancel, also reached from the timeout guard, interrupts the exchange or closes
 * a socket.
 */
package libs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.net.Socket;

public final class ConnectionLease implements TimeoutCancelable {
    public final HttpClientConfig client;
   public final ConnectionPool pool;
    public final CallInfo call;
    public final TypedHelper eventListener;
   public java.lang.Object callTag;
    public ConnectionAcquirer routeSelector;
    public RealConnection connection;
   public HttpExchange codec;
    public boolean canceled;
    public boolean released;
    public boolean requestBodyDone;
   public boolean responseBodyDone;
   public Request route;
    /**
     * Guard whose firing calls cancel3; maybeReleaseConnection asks it whether it fired to turn
     * the final result into a timeout error.
     */
    public final TimeoutGuard timeout = new TimeoutGuard(this, (byte) 2);

    public ConnectionLease(HttpClientConfig httpClientConfig, CallInfo call) {
        this.client = httpClientConfig;
        this.pool = (ConnectionPool) httpClientConfig.connectionPool.target;
        this.call = call;
        this.eventListener = TypedHelper.getDefault();
        this.timeout.setTimeoutNanos(0);
    }

    /**
     * Sets canceled and snapshots what to interrupt under the pool lock, then does the blocking
     * cancel or close after leaving it. An open exchange is canceled through its transport;
     * otherwise a connection the route finder holds as reused is closed in preference to this
     * lease's own.
     */
    public final void cancel() {
        HttpExchange exchangeCodec;
        RealConnection connectionToCancel;
        synchronized (this.pool) {
            this.canceled = true;
            exchangeCodec = this.codec;
            ConnectionAcquirer finder = this.routeSelector;
            if (finder != null) {
                // The finder's pool must be the same monitor locked above, since only this.pool is
                // held here; otherwise an AssertionError is thrown.
                if (!Thread.holdsLock(finder.pool)) {
                    throw new AssertionError();
                }
                if (finder.reusedConnection != null) {
                    ConnectionAcquirer currentFinder = this.routeSelector;
                    if (!Thread.holdsLock(currentFinder.pool)) {
                        throw new AssertionError();
                    }
                    connectionToCancel = currentFinder.reusedConnection;
                } else {
                    connectionToCancel = this.connection;
                }
            } else {
                connectionToCancel = this.connection;
            }
        }
        if (exchangeCodec != null) {
            ((Transport2) exchangeCodec.transport).cancel();
        } else if (connectionToCancel != null) {
            IoUtils2.closeQuietly(connectionToCancel.rawSocket);
        }
    }

    /** The call's timeout fired: the call is canceled. */
    @Override
    public final void cancel3() {
        cancel();
    }

    /**
     * Drops the exchange without marking either body done and without releasing; not allowed once
     * the lease is released.
     */
    public final void clearCodec() {
        synchronized (this.pool) {
            if (this.released) {
                throw new IllegalStateException();
            }
            this.codec = null;
        }
    }

    /**
     * Reports for any exchange other than the current one return the exception untouched. changed
     * is true only when this call sets a body flag for the first time, so the success count and
     * release happen once, when the second flag arrives. Example: request already done, now
     * responseBodyComplete comes in: changed becomes true, both flags hold, the exchange is
     * cleared and maybeReleaseConnection runs.
     */
    public final IOException codecFinished(HttpExchange transport, boolean requestBodyComplete, boolean responseBodyComplete, IOException exception) {
        boolean codecFinished = false;
        synchronized (this.pool) {
            if (transport != this.codec) {
                return exception;
            }
            boolean changed;
            if (requestBodyComplete) {
                changed = !this.requestBodyDone;
                this.requestBodyDone = true;
            } else {
                changed = false;
            }
            if (responseBodyComplete) {
                if (!this.responseBodyDone) {
                    changed = true;
                }
                this.responseBodyDone = true;
            }
            if (this.requestBodyDone && this.responseBodyDone && changed) {
                ((Transport2) transport.transport).getState().successCount++;
                this.codec = null;
                codecFinished = true;
            }
        }
        if (codecFinished) {
            return maybeReleaseConnection(exception, false);
        }
        return exception;
    }

    public final boolean isCanceled() {
        boolean isCanceled;
        synchronized (this.pool) {
            isCanceled = this.canceled;
        }
        return isCanceled;
    }

    /**
     * With force the connection is detached even if the lease is not released, but never while an
     * exchange is open; without force, detaching waits for released and no exchange. The socket
     * returned by removeFromPool is non-null only when the pool evicted the connection, and it is
     * closed after the lock is left.
     */
    public final IOException maybeReleaseConnection(IOException exception, boolean force) {
        IOException ioException;
        boolean releaseDone;
        Socket socket;
        RealConnection releasedConnection;
        boolean hasStream = false;
        synchronized (this.pool) {
            if (force) {
                if (this.codec != null) {
                    throw new IllegalStateException("cannot release connection while it is in use");
                }
            }
            releasedConnection = this.connection;
            if (releasedConnection == null || this.codec != null || (!force && !this.released)) {
                socket = null;
            } else {
                socket = removeFromPool();
            }
            if (this.connection != null) {
                releasedConnection = null;
            }
            if (this.released && this.codec == null) {
                releaseDone = true;
            } else {
                releaseDone = false;
            }
        }
        IoUtils2.closeQuietly(socket);
        if (releaseDone) {
            if (exception != null) {
                hasStream = true;
            }
            // Only when the lease is released with no exchange left does a fired timeout replace
            // the result with an InterruptedIOException whose cause is the passed exception; in
            // every other case the exception comes back as given.
            if (this.timeout.hasTimedOut()) {
                ioException = new InterruptedIOException("timeout");
                if (exception != null) {
                    ioException.initCause(exception);
                }
            } else {
                ioException = exception;
            }
            if (hasStream) {
                return ioException;
            }
            return ioException;
        } else if (hasStream) {
            return exception;
        } else {
            return exception;
        }
    }

    /**
     * Marks that the call opens no more exchanges; the connection is detached now if no exchange
     * is open, or later from codecFinished.
     */
    public final IOException noMoreExchanges(IOException exception) {
        synchronized (this.pool) {
            this.released = true;
        }
        return maybeReleaseConnection(exception, false);
    }

    /**
     * Requires the pool monitor and a non-null connection. Finds this lease's weak entry by
     * referent identity, removes it and clears connection; a missing entry throws
     * IllegalStateException. Example: two allocations with this one at index 1, so one remains and
     * null is returned.
     */
    public final Socket removeFromPool() {
        RealConnection releasedConnection = null;
        ConnectionPool connectionPool = this.pool;
        if (Thread.holdsLock(connectionPool)) {
            int i = 0;
            int index = -1;
            while (true) {
                if (i >= this.connection.allocations.size()) {
                    break;
                }
                if (((Reference) this.connection.allocations.get(i)).get() == this) {
                    index = i;
                    break;
                }
                i++;
            }
            if (index != -1) {
                RealConnection current = this.connection;
                current.allocations.remove(index);
                this.connection = null;
                // When the last allocation goes the connection is stamped idle; it is evicted and
                // its socket returned if it takes no new streams or idleLimit is zero, otherwise
                // threads waiting on the pool are woken.
                if (current.allocations.isEmpty()) {
                    current.idleAt = java.lang.System.nanoTime();
                    if (Thread.holdsLock(connectionPool)) {
                        if (current.noNewStreams || connectionPool.idleLimit == 0) {
                            connectionPool.connections.remove(current);
                            releasedConnection = current;
                        } else {
                            connectionPool.notifyAll();
                        }
                    } else {
                        ErrorThrower.throwAssertionEmpty();
                    }
                }
                return releasedConnection != null ? releasedConnection.socket : null;
            }
            ErrorThrower.throwIllegalStateEmpty();
            return null;
        }
        ErrorThrower.throwAssertionEmpty();
        return null;
    }

    /**
     * Requires the pool monitor and no connection held yet, else IllegalStateException; the weak
     * entry carries callTag and is later found by its referent in removeFromPool.
     */
    public final void acquireConnection(RealConnection realConnection) {
        if (Thread.holdsLock(this.pool)) {
            if (this.connection != null) {
                ErrorThrower.throwIllegalStateEmpty();
                return;
            }
            this.connection = realConnection;
            realConnection.allocations.add(new WeakTag(this, this.callTag));
            return;
        }
        ErrorThrower.throwAssertionEmpty();
    }
}
