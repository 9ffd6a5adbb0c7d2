package libs;

import java.nio.ByteBuffer;

/**
 * Writes byte ranges one after the other into a buffer (ApkDigester's digest levels: kind 1 is
 * the level output of the hash tree). Running past the buffer's end is a BufferOverflowException.
 */
public final class ChunkWriter {
    public final ByteBuffer buffer;
    public final byte kind;

    public ChunkWriter(ByteBuffer buffer, byte kind) {
        this.buffer = buffer;
        this.kind = kind;
    }

    /** Appends length bytes of data from offset on. */
    public void write(int offset, int length, byte[] data) {
        buffer.put(data, offset, length);
    }
}
