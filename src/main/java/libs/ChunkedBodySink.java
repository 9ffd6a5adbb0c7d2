/*
 * Writes an HTTP body in HTTP/1.1 chunked encoding onto the exchange's buffered sink. Each write
 * is framed as its own chunk, and close ends the body.
 */
package libs;

public final class ChunkedBodySink implements Sink {
    public final Registry connection;

    public final DelegatingTimeout sink;

    public boolean closed;

    public ChunkedBodySink(Registry http1Exchange) {
        this.connection = http1Exchange;
        this.sink = new DelegatingTimeout(((RealBufferedSink) http1Exchange.body).timeout());
    }

    @Override // libs.Sink
    public final Timeout timeout() {
        return this.sink;
    }

    @Override // libs.Sink
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        // closed is set first, so repeated calls return at once and the terminating zero-size
        // chunk is written only once. Then the timeout delegate is detached, its deadline and
        // timeout are cleared, and state becomes 3.
        this.closed = true;
        ((RealBufferedSink) this.connection.body).writeString("0\r\n\r\n");
        DelegatingTimeout timeoutSink = this.sink;
        Timeout timeout = timeoutSink.delegate;
        timeoutSink.delegate = Timeout.NONE;
        timeout.clearDeadline();
        timeout.clearTimeout();
        this.connection.state = 3;
    }

    @Override // libs.Sink
    public final synchronized void flush() {
        if (this.closed) {
            return;
        }
        ((RealBufferedSink) this.connection.body).flush();
    }

    @Override // libs.Sink
    public final void writeBuffer(long byteCount, Buffer2 source) {
        RealBufferedSink bufferedSink = (RealBufferedSink) this.connection.body;
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
        } else {
            // A zero-size chunk would end the body, so empty writes are skipped. Example: 255
            // bytes go out as ff, CRLF, the bytes, CRLF.
            if (byteCount == 0) {
                return;
            }
            bufferedSink.writeString(Long.toHexString(byteCount));
            bufferedSink.writeString("\r\n");
            bufferedSink.writeBuffer(byteCount, source);
            bufferedSink.writeString("\r\n");
        }
    }
}
