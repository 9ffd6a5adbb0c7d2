package libs;

/** Little-endian integers into byte arrays, as SMB1 messages store them. */
public final class ByteEncoding {
    private ByteEncoding() {
    }

    public static void putInt(int value, int offset, byte[] buffer) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
        buffer[offset + 2] = (byte) (value >>> 16);
        buffer[offset + 3] = (byte) (value >>> 24);
    }
}
