package libs;

import java.net.ProtocolException;

/** A response body of a known length: it ends after bytesRemaining bytes. */
public final class FixedLengthSource extends AbstractSource {
    public long bytesRemaining;

    public FixedLengthSource(Registry exchange, long bytesRemaining) {
        super(exchange);
        this.bytesRemaining = bytesRemaining;
        if (bytesRemaining == 0) {
            complete();
        }
    }

    @Override
    public long read(long byteCount, Buffer2 sink) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (closed) {
            throw new IllegalStateException("closed");
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        long read = super.read(Math.min(bytesRemaining, byteCount), sink);
        if (read == -1) {
            // the server sent fewer bytes than it announced
            ((RealConnection) exchange.pending).noNewExchanges();
            complete();
            throw sneakyThrow(new ProtocolException("unexpected end of stream"));
        }
        bytesRemaining -= read;
        if (bytesRemaining == 0) {
            complete();
        }
        return read;
    }

    /** Unread bytes are skipped for at most 100 ms; otherwise the connection is given up. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (bytesRemaining != 0 && !IoUtils2.discard(this, 100)) {
            ((RealConnection) exchange.pending).noNewExchanges();
            complete();
        }
        closed = true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
