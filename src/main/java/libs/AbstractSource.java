package libs;

import java.io.IOException;

/**
 * Base of the HTTP/1.1 response body sources: reads from the exchange's connection and, once the
 * body is complete, moves the exchange to its closed state so the connection can be reused.
 */
public abstract class AbstractSource implements Source {
    public final Registry exchange;
    public final Timeout timeout;
    public boolean closed;

    public AbstractSource(Registry exchange) {
        this.exchange = exchange;
        this.timeout = ((BufferedSource) exchange.futures).timeout();
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    /** Reads from the connection; a failed read bars the connection from further exchanges. */
    @Override
    public long read(long byteCount, Buffer2 sink) {
        try {
            return ((BufferedSource) exchange.futures).read(byteCount, sink);
        } catch (RuntimeException e) {
            ((RealConnection) exchange.pending).noNewExchanges();
            complete();
            throw e;
        } catch (Throwable e) {
            // read rethrows the socket's IOException unchecked
            ((RealConnection) exchange.pending).noNewExchanges();
            complete();
            throw sneakyThrow(e);
        }
    }

    /** The body is done: state 5 (reading the body) becomes 6 (closed). A second call does nothing. */
    public final void complete() {
        if (exchange.state == 6) {
            return;
        }
        if (exchange.state != 5) {
            ErrorThrower.throwIllegalStateWithCode(exchange.state, "state: ");
            return;
        }
        exchange.state = 6;
    }

    @Override
    public abstract void close() throws IOException;

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
