/*
 * Builds big-endian binary data in memory. Strings, byte arrays and BigIntegers each go out as a
 * four-byte length followed by their bytes, while writeBigValue writes an eight-byte left-padded
 * value with no length. The mode byte picks the behaviour: mode 0 sends write(byte[]) through the
 * ranged write and turns close into a no-op, and any other mode uses ByteArrayOutputStream's own
 * methods. Checked exceptions from encoding or writing are rethrown unchecked through sneakyThrow.
 */
package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class BufferWriter extends ByteArrayOutputStream {
    public static final int DEFAULT_MODE = 0;
    public final byte mode;

    public BufferWriter() {
        super();
        // The no-argument constructor fixes mode 1, so write(byte[]) and close both fall through
        // to the ByteArrayOutputStream versions.
        this.mode = 1;
    }

    public BufferWriter(byte b, int i) {
        super(i);
        this.mode = b;
    }

    public void writeEncodedString(java.lang.String str, java.lang.String encoding) {
        try {
            byte[] bytes;
            // A null string is written as a bare length of 0, the same bytes an empty string
            // produces, so a reader cannot tell the two apart.
            if (str == null) {
                writeInt(0);
                return;
            }
            // When Config.useCharset is false, the encoding argument is ignored and the platform
            // default charset is used.
            if (Config.useCharset) {
                bytes = str.getBytes(encoding);
            } else {
                bytes = str.getBytes();
            }
            writeInt(bytes.length);
            write(bytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeString(java.lang.String str) {
        writeEncodedString(str, Config.charsetName);
    }

    public void writeBytes(byte[] bytes) {
        if (bytes == null) {
            writeInt(0);
            return;
        }
        int length = bytes.length;
        writeInt(length);
        write(bytes, 0, length);
    }

    public void writeInt(int i) {
        try {
            // Shifts give the bytes high to low, for example 258 becomes 00 00 01 02.
            write(new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i});
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        switch (this.mode) {
            case (byte) 0:
                write(bytes, 0, bytes.length);
                return;
            default:
                super.write(bytes);
                return;
        }
    }

    public void writeBigValue(BigValue bigValue) throws IOException {
        byte[] bytes = new byte[8];
        byte[] valueBytes = bigValue.value.toByteArray();
        // Right-aligns the two's-complement bytes in eight: 255 gives toByteArray [00, FF], copied
        // to indexes 6 and 7, with zeros before. A value needing more than eight bytes makes the
        // start index negative, and arraycopy throws IndexOutOfBoundsException.
        java.lang.System.arraycopy(valueBytes, 0, bytes, 8 - valueBytes.length, valueBytes.length);
        write(bytes);
    }

    public void writeBigInteger(BigInteger bigInteger) throws IOException {
        byte[] valueBytes = bigInteger.toByteArray();
        // toByteArray includes a sign byte where needed, so 128 is written as length 2 followed by
        // 00 80.
        writeInt(valueBytes.length);
        write(valueBytes);
    }

    private void clearState() {
    }

    public byte[] getBuffer() {
        // Returns the backing array itself; it can be longer than size(), and bytes past size()
        // are not part of the written data.
        return this.buf;
    }

    public void writeLong(long value) throws IOException {
        // Only the low 32 bits of value are written, as four big-endian bytes, the same layout
        // writeInt produces.
        write(new byte[]{(byte) ((int) (value >> 24)), (byte) ((int) (value >> 16)), (byte) ((int) (value >> 8)), (byte) ((int) value)});
    }

    @Override
    public void close() throws IOException {
        switch (this.mode) {
            case (byte) 0:
                return;
            default:
                super.close();
                return;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
