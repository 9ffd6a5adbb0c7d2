package libs;

/**
 * Little-endian numbers read from and written into byte arrays at an offset.
 */
public final class LittleEndian {
    private LittleEndian() {
    }

    /** Unsigned 16-bit value. */
    public static int readInt16(int offset, byte[] data) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    public static int readInt32(int offset, byte[] data) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static long readUInt32(int offset, byte[] data) {
        return readInt32(offset, data) & 0xFFFFFFFFL;
    }

    public static long readInt64(int offset, byte[] data) {
        return readUInt32(offset, data) | ((long) readInt32(offset + 4, data)) << 32;
    }

    public static void writeInt16(long value, int offset, byte[] dst) {
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
    }

    public static void writeInt64(long value, int offset, byte[] dst) {
        for (int i = 0; i < 8; i++) {
            dst[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
