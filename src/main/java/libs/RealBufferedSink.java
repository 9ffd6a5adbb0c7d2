/*
 * Buffers writes in a Buffer2 and forwards them to the wrapped Sink. Each write method checks
 * closed, appends to the buffer, then calls emitSegments, which forwards all buffered data except
 * a partly filled tail segment that later small writes can still fill. flush forwards everything
 * and then flushes the sink; close forwards the rest, closes the sink and marks this sink closed.
 * The class also serves as a WritableByteChannel, and outputStream gives an OutputStream view.
 */
package libs;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

public final class RealBufferedSink implements Sink, WritableByteChannel {
    /**
     * Set only by close; every write method, flush and emitSegments call
     * ErrorThrower.throwIllegalState("closed") instead of writing once it is true.
     */
    public boolean closed;
    public final Buffer2 buffer = new Buffer2();
    public final Sink sink;

    public RealBufferedSink(Sink sink) {
        this.sink = sink;
    }

    public final Buffer2 buffer() {
        return this.buffer;
    }

    @Override
    public final Timeout timeout() {
        return this.sink.timeout();
    }

    /**
     * A second call does nothing. Writing the remaining bytes and closing the sink are each tried,
     * keeping the first throwable, so the sink is closed even if the final write failed; closed is
     * set before that throwable is rethrown.
     */
    @Override
    public final void close() {
        try {
            Sink sink = this.sink;
            if (!this.closed) {
                Throwable th;
                try {
                    Buffer2 buffer2 = this.buffer;
                    long size = buffer2.size;
                    if (size > 0) {
                        sink.writeBuffer(size, buffer2);
                    }
                    th = null;
                } catch (Throwable th2) {
                    th = th2;
                }
                try {
                    sink.close();
                } catch (Throwable th3) {
                    if (th == null) {
                        th = th3;
                    }
                }
                this.closed = true;
                if (th != null) {
                    Charset charset = Charsets3.DEFAULT_CHARSET;
                    throw th;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown through sneakyThrow, so close declares no
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public final RealBufferedSink writeNumber(long j) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        this.buffer.writeDecimalLong(j);
        emitSegments();
        return this;
    }

    @Override
    public final void flush() {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return;
        }
        // Unlike emitSegments, flush also sends the partial tail segment, then flushes the
        // downstream sink.
        if (this.buffer.size > 0) {
            this.sink.writeBuffer(this.buffer.size, this.buffer);
        }
        this.sink.flush();
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final void writeBuffer(long j, Buffer2 buffer2) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return;
        }
        this.buffer.writeBuffer(j, buffer2);
        emitSegments();
    }

    /**
     * Example: 10000 buffered bytes in a full 8192-byte segment plus an owned tail with pos 0 and
     * limit 1808 give 10000 - 1808 = 8192 bytes written, and 1808 stay buffered.
     */
    public final RealBufferedSink emitSegments() {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        long j = this.buffer.size;
        if (j == 0) {
            j = 0;
        } else {
            // Hold back the bytes of a partly filled tail segment that can still be appended to.
            BufferSegment bufferSegment = this.buffer.head.prev;
            if (bufferSegment.limit < 8192 && bufferSegment.owner) {
                j -= (long) (bufferSegment.limit - bufferSegment.pos);
            }
        }
        if (j > 0) {
            this.sink.writeBuffer(j, this.buffer);
        }
        return this;
    }

    public final RealBufferedSink writeByteString(ByteString finalByteString) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        } else if (finalByteString == null) {
            ErrorThrower.throwIllegalArgumentMessage("byteString == null");
            return null;
        } else {
            finalByteString.writeTo(this.buffer);
            emitSegments();
            return this;
        }
    }

    /**
     * Writes the first i bytes of bArr; the count comes before the array.
     */
    public final RealBufferedSink writeBytes(int i, byte[] bArr) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        this.buffer.write(bArr, 0, i);
        emitSegments();
        return this;
    }

    public final RealBufferedSink writeString(String str) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        this.buffer.writeString(str);
        emitSegments();
        return this;
    }

    public final RealBufferedSink writeLongValue(long j) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        this.buffer.writeLong(j);
        emitSegments();
        return this;
    }

    /**
     * Each call returns a new stream that writes through this sink.
     */
    public final OutputStream outputStream() {
        return new SinkOutputStream(this, (byte) 2);
    }

    @Override
    public final String toString() {
        return "buffer(" + this.sink + ")";
    }

    public final RealBufferedSink write(byte[] bArr) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        } else if (bArr == null) {
            ErrorThrower.throwIllegalArgumentMessage("source == null");
            return null;
        } else {
            this.buffer.write(bArr, 0, bArr.length);
            emitSegments();
            return this;
        }
    }

    public final RealBufferedSink writeByte(int i) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        this.buffer.writeByte(i);
        emitSegments();
        return this;
    }

    public final RealBufferedSink writeInt(int i) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        this.buffer.writeInt(i);
        emitSegments();
        return this;
    }

    public final RealBufferedSink writeShort(int i) {
        if (this.closed) {
            ErrorThrower.throwIllegalState("closed");
            return null;
        }
        this.buffer.writeShort(i);
        emitSegments();
        return this;
    }

    /**
     * Returns the byte count Buffer2 reports taking from byteBuffer, before anything is emitted.
     */
    @Override
    public final int write(ByteBuffer byteBuffer) {
        if (!this.closed) {
            int write = this.buffer.write(byteBuffer);
            emitSegments();
            return write;
        }
        ErrorThrower.throwIllegalState("closed");
        return 0;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
