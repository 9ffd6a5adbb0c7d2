/*
 * A Sink that forwards writes and flushes to the RealBufferedSink in owner.body and refuses writes
 * after close. Its timeout wraps that sink's timeout. Close swaps the delegate for Timeout.NONE,
 * clears the old one's deadline and timeout, and sets owner.state to 3.
 */
package libs;

public final class SinkAdapter implements Sink {
    public final Registry owner;
    public final DelegatingTimeout timeout;
    public boolean closed;

    public SinkAdapter(Registry exchange) {
        this.owner = exchange;
        this.timeout = new DelegatingTimeout(((RealBufferedSink) exchange.body).timeout());
    }

    @Override
    public final Timeout timeout() {
        return timeout;
    }

    @Override
    public final void writeBuffer(long byteCount, Buffer2 source) {
        if (closed) {
            ErrorThrower.throwIllegalState("closed");
            return;
        }
        long size = source.size;
        // Rejects a negative count or one larger than the source holds.
        if (byteCount < 0L || 0L > size || size < byteCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        ((RealBufferedSink) owner.body).writeBuffer(byteCount, source);
    }

    @Override
    public final void flush() {
        if (closed) {
            return;
        }
        ((RealBufferedSink) owner.body).flush();
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        closed = true;
        DelegatingTimeout timeout = this.timeout;
        Timeout previous = timeout.delegate;
        timeout.delegate = Timeout.NONE;
        previous.clearDeadline();
        previous.clearTimeout();
        owner.state = 3;
    }
}
