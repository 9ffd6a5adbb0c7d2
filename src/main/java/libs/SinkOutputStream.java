/*
 * Adapts one of three byte targets to OutputStream, and every method branches on the kind byte: 0
 * for a ChannelStream, 1 for a Buffer2 and any other value for a RealBufferedSink. Writes go
 * straight to the channel or buffer, or into the sink's buffer followed by emitSegments. Flush
 * acts only for kind 0 and the sink kind, and close acts only for the sink kind. Each branch casts
 * target to the class its kind implies.
 */
package libs;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public final class SinkOutputStream extends OutputStream {
    /**
     * The one-argument constructor always sets 0. With the two-argument constructor the caller
     * chooses, and the value must match the target's class.
     */
    public final byte kind;
    public final Closeable target;

    private void clearA() {
    }

    private void clearB() {
    }

    private void clearC() {
    }

    public SinkOutputStream(ChannelStream channelStream) {
        this.kind = 0;
        this.target = channelStream;
    }

    public SinkOutputStream(Closeable bufferedSink, byte i) {
        this.kind = i;
        this.target = bufferedSink;
    }

    @Override
    public final void close() {
        // Closing kinds 0 and 1 leaves the underlying object open; only a RealBufferedSink is
        // closed.
        int i = this.kind;
        Closeable closeable = this.target;
        switch (i) {
            case 0:
                return;
            case 1:
                return;
            default:
                ((RealBufferedSink) closeable).close();
        }
    }

    @Override
    public final void flush() throws IOException {
        int i = this.kind;
        Closeable closeable = this.target;
        switch (i) {
            case 0:
                ChannelStream channelStream = (ChannelStream) closeable;
                if (!channelStream.closed) {
                    // Flushes the socket stream while holding the connection's monitor, so it
                    // cannot run in the middle of a send.
                    synchronized (channelStream.connection) {
                        // Connection.send writes under the same lock, straight to the socket.
                        channelStream.connection.socket.getOutputStream().flush();
                    }
                    return;
                }
                // Flushing a closed channel reports "Stream closed" through ErrorThrower instead
                // of flushing.
                ErrorThrower.throwIoMessage("Stream closed");
                return;
            case 1:
                return;
            default:
                RealBufferedSink realBufferedSink = (RealBufferedSink) closeable;
                // Flushing a closed sink does nothing, unlike write, which reports "closed".
                if (!realBufferedSink.closed) {
                    realBufferedSink.flush();
                    return;
                }
                return;
        }
    }

    @Override
    public java.lang.String toString() {
        switch (this.kind) {
            case 1:
                return ((Buffer2) this.target) + ".outputStream()";
            case 2:
                return ((RealBufferedSink) this.target) + ".outputStream()";
            default:
                return super.toString();
        }
    }

    @Override
    public final void write(int i) throws IOException {
        int i2 = this.kind;
        java.lang.Object obj = this.target;
        switch (i2) {
            case 0:
                // The int is narrowed to its low 8 bits and sent through the array write, so kind
                // 0 has a single write path. For example, 0x1FF writes 0xFF.
                write(new byte[]{(byte) (i & 255)}, 0, 1);
                return;
            case 1:
                ((Buffer2) obj).writeByte((byte) i);
                return;
            default:
                RealBufferedSink realBufferedSink = (RealBufferedSink) obj;
                if (!realBufferedSink.closed) {
                    // emitSegments runs after every byte or array written into the sink's buffer.
                    realBufferedSink.buffer.writeByte((byte) i);
                    realBufferedSink.emitSegments();
                    return;
                }
                ErrorThrower.throwIoMessage("closed");
                return;
        }
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        byte[] bArr2 = bArr;
        int i3 = i;
        int i4 = i2;
        switch (this.kind) {
            case 0:
                try {
                    ((ChannelStream) this.target).write(bArr2, i3, i4);
                    return;
                } catch (InterruptedException e) {
                    // InterruptedException is not an IOException, so it becomes the cause of one
                    // to fit the method's signature.
                    throw ((IOException) new IOException().initCause(e));
                }
            case 1:
                ((Buffer2) this.target).write(bArr2, i3, i4);
                return;
            default:
                RealBufferedSink realBufferedSink = (RealBufferedSink) this.target;
                if (!realBufferedSink.closed) {
                    realBufferedSink.buffer.write(bArr2, i3, i4);
                    realBufferedSink.emitSegments();
                    return;
                }
                ErrorThrower.throwIoMessage("closed");
                return;
        }
    }

    @Override
    public void write(byte[] bArr) throws IOException {
        // Kind 0 sends the whole-array write through the three-argument write directly. Other
        // kinds use OutputStream's default, which also ends in write(byte[], int, int).
        switch (this.kind) {
            case 0:
                write(bArr, 0, bArr.length);
                return;
            default:
                super.write(bArr);
                return;
        }
    }
}
