/*
 * Builds a Trans2 set-file-information request for a file id, attributes and a last-write time.
 * encodeAt writes the 2-byte setup, decodeAll the 6-byte parameter block and decodeAt the 40-byte
 * data block into the caller's buffer; despite their names, each of them writes bytes. The
 * constructor fixes the structure size, opcode and related header fields.
 */
package libs;

public final class SetFileInformationRequest extends SmbTransaction {

    public final int fid;
    public final int attributes;
    public final long time;

    public SetFileInformationRequest(int fid, int attributes, long time) {
        this.fid = fid;
        this.attributes = attributes;
        this.time = time;
        this.structureSize = 50;
        this.opCode = 8;
        this.reserved = 6;
        this.mode = 0;
    }

    @Override
    public final int encodeAt(int offset, byte[] dst) {
        dst[offset] = (byte) opCode;
        dst[offset + 1] = 0;
        return 2;
    }

    @Override
    public final int decodeAll(byte[] dst) {
        LittleEndian.writeInt16(fid, 0, dst);
        LittleEndian.writeInt16(257L, 2, dst);
        LittleEndian.writeInt16(0L, 4, dst);
        return 6;
    }

    @Override
    public final int decodeAt(int offset, byte[] dst) {
        LittleEndian.writeInt64(0L, offset, dst);
        LittleEndian.writeInt64(0L, offset + 8, dst);
        long time = this.time;
        if (time != 0L) {
            // Converts Unix milliseconds to Windows FILETIME, 100 ns ticks since 1601:
            // 11644473600000 ms is the gap between the two epochs, so time 1000 becomes (1000 +
            // 11644473600000) * 10000. Zero is written unchanged.
            time = (time + 11644473600000L) * 10000L;
        }
        LittleEndian.writeInt64(time, offset + 16, dst);
        LittleEndian.writeInt64(0L, offset + 24, dst);
        // Bit 0x80 is always set on top of the caller's attributes.
        LittleEndian.writeInt16(0x80 | attributes, offset + 32, dst);
        LittleEndian.writeInt64(0L, offset + 34, dst);
        // The result is always 40, whatever the offset.
        return offset + 40 - offset;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Trans2SetFileInformation[").append(super.toString()).append(",fid=");
        return new String(StringBuilders.appendInt(fid, "]", builder));
    }
}
