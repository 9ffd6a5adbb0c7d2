package libs;

/**
 * A byte order for the fixed-size unsigned numbers of a PacketWriter: each read takes its bytes
 * from the buffer's read position and advances it, throwing a BufferException past the written
 * bytes.
 */
public abstract class ValueReader {
    /** Lowest byte first, the order of SMB2 fields. */
    public static final ValueReader LITTLE_ENDIAN = new ValueReader() {
        @Override
        long read(PacketWriter packet, int byteCount) {
            byte[] bytes = packet.readBytes(byteCount);
            long value = 0;
            for (int i = byteCount - 1; i >= 0; i--) {
                value = value << 8 | (bytes[i] & 0xFFL);
            }
            return value;
        }
    };

    /** Highest byte first, as a GUID's last eight bytes are written. */
    public static final ValueReader BIG_ENDIAN = new ValueReader() {
        @Override
        long read(PacketWriter packet, int byteCount) {
            byte[] bytes = packet.readBytes(byteCount);
            long value = 0;
            for (int i = 0; i < byteCount; i++) {
                value = value << 8 | (bytes[i] & 0xFFL);
            }
            return value;
        }
    };

    /** Reads byteCount bytes in this order as an unsigned number. */
    abstract long read(PacketWriter packet, int byteCount);

    public final int readUInt16(PacketWriter packet) {
        return (int) read(packet, 2);
    }

    public final long readUInt32(PacketWriter packet) {
        return read(packet, 4);
    }

    /** The eight bytes as a long; values above Long.MAX_VALUE come back negative. */
    public final long readUInt64(PacketWriter packet) {
        return read(packet, 8);
    }

    /** A signed 64-bit value. */
    public final long readLong(PacketWriter packet) {
        return read(packet, 8);
    }
}
