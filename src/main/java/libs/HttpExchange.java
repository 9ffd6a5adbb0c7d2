package libs;

import java.io.IOException;

/**
 * One request and its response on a connection: the call's lease, the transport that frames the
 * messages, and the response body source that reports when the body is done.
 */
public final class HttpExchange {
    public final ConnectionLease lease;
    public final Transport2 transport;
    public final RealConnection connection;

    public HttpExchange(ConnectionLease lease, Transport2 transport) {
        this.lease = lease;
        this.transport = transport;
        this.connection = transport.getState();
    }

    /** Reports the end of one or both messages; the connection is released once both are done. */
    public IOException bodyComplete(boolean requestDone, boolean responseDone, IOException e) {
        return lease.codecFinished(this, requestDone, responseDone, e);
    }

    /** A failed exchange ends both messages and bars the connection from further exchanges. */
    public void failed(Throwable e) {
        synchronized (lease.pool) {
            connection.streamCount++;
            connection.noNewStreams = true;
        }
        bodyComplete(true, true, e instanceof IOException ? (IOException) e : null);
    }

    /** The response body: once it is read to its end or closed, the exchange is done. */
    public final class BodySource implements Source {
        public final Source delegate;
        public boolean completed;

        public BodySource(Source delegate) {
            this.delegate = delegate;
        }

        @Override
        public long read(long byteCount, Buffer2 sink) {
            long read;
            try {
                read = delegate.read(byteCount, sink);
            } catch (Throwable e) {
                complete(e);
                throw sneakyThrow(e);
            }
            if (read == -1) {
                complete(null);
            }
            return read;
        }

        private void complete(Throwable e) {
            if (completed) {
                return;
            }
            completed = true;
            if (e != null) {
                failed(e);
            } else {
                bodyComplete(false, true, null);
            }
        }

        @Override
        public void close() throws IOException {
            try {
                delegate.close();
            } catch (IOException | RuntimeException e) {
                complete(e);
                throw e;
            }
            complete(null);
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
