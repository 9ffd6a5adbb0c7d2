package libs;

/**
 * An SMB1 message (header, parameter words, bytes) as the SMB1 request and response classes see
 * it: subclasses write and read their parameter words and bytes; the static readers take the
 * protocol's little-endian integers and FILETIME times.
 */
public abstract class SmbResponseBase {
    /** Between 1601-01-01 (FILETIME) and 1970-01-01, in milliseconds. */
    public static final long FILETIME_EPOCH_MILLIS = 11644473600000L;

    public abstract int writeParameters(int offset, byte[] buffer);

    public abstract int writeBody(int offset, byte[] buffer);

    public abstract int readParameters(int offset, byte[] buffer);

    public abstract int readBody(int offset, byte[] buffer);

    public static int readInt2(int offset, byte[] buffer) {
        return (buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8);
    }

    /** The same 16-bit little-endian word as readInt2. */
    public static int readInt16(int offset, byte[] buffer) {
        return readInt2(offset, buffer);
    }

    public static int readWord(int offset, byte[] buffer) {
        return readInt2(offset, buffer);
    }

    public static int readInt4(int offset, byte[] buffer) {
        return (buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8) | ((buffer[offset + 2] & 0xFF) << 16)
                | ((buffer[offset + 3] & 0xFF) << 24);
    }

    public static long readInt8(int offset, byte[] buffer) {
        return (readInt4(offset, buffer) & 0xFFFFFFFFL) | ((long) readInt4(offset + 4, buffer) << 32);
    }

    /** A FILETIME (100 ns units since 1601) as Java milliseconds; 0 stays 0. */
    public static long readTime(int offset, byte[] buffer) {
        long filetime = readInt8(offset, buffer);
        return filetime == 0L ? 0L : filetime / 10000L - FILETIME_EPOCH_MILLIS;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
