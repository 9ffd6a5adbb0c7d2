package libs;

import java.nio.ByteBuffer;

/** Position helpers for the package parsers' little-endian buffers. */
public final class BufferUtils {
    private BufferUtils() {
    }

    /** Moves to an absolute offset; one outside the buffer is a ParserException. */
    public static void seek(ByteBuffer buffer, long offset) {
        if (offset < 0 || offset > buffer.limit()) {
            throw new ParserException("Offset out of range: " + offset);
        }
        buffer.position((int) offset);
    }

    public static int readUShort(ByteBuffer buffer) {
        return buffer.getShort() & 0xffff;
    }

    public static long readUInt(ByteBuffer buffer) {
        return buffer.getInt() & 0xffffffffL;
    }
}
