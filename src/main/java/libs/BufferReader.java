package libs;

/**
 * Reads big-endian numbers from a byte array, front to back.
 */
public final class BufferReader {
    public final byte kind;
    public final byte[] buffer;
    public int position;

    public BufferReader(byte kind, byte[] buffer) {
        this.kind = kind;
        this.buffer = buffer;
    }

    public final int readByte() {
        return this.buffer[this.position++];
    }

    public final int readShort() {
        int high = this.buffer[this.position++];
        int low = this.buffer[this.position++] & 0xFF;
        return (short) ((high << 8) | low);
    }

    public final int readInt() {
        return (readShort() << 16) | (readShort() & 0xFFFF);
    }
}
