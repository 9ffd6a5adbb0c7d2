package libs;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Growable byte buffer of the SSH code, written in network (big-endian) order: writes append at
 * length, reads start at position. Strings and byte blocks go out as a 32-bit length followed by
 * the bytes.
 */
public abstract class ByteBufferBase {
    public byte[] bytes = new byte[256];
    public int position;
    public int length;

    /** Makes room for count more bytes after length. */
    public final void ensureCapacity(int count) {
        int need = length + count;
        if (need > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(need, bytes.length * 2));
        }
    }

    /** Appends the bytes as they are, with no length in front. */
    public final void put(byte[] data) {
        ensureCapacity(data.length);
        System.arraycopy(data, 0, bytes, length, data.length);
        length += data.length;
    }

    /** Appends an unsigned 32-bit number. */
    public final void putNumber(long value) {
        ensureCapacity(4);
        bytes[length++] = (byte) (value >>> 24);
        bytes[length++] = (byte) (value >>> 16);
        bytes[length++] = (byte) (value >>> 8);
        bytes[length++] = (byte) value;
    }

    /** Appends len bytes of data from off, preceded by their count. */
    public final void putBytes(int off, int len, byte[] data) {
        putNumber(len);
        ensureCapacity(len);
        System.arraycopy(data, off, bytes, length, len);
        length += len;
    }

    public final void putString(String text, Charset charset) {
        byte[] encoded = text.getBytes(charset);
        putBytes(0, encoded.length, encoded);
    }
}
