/*
 * Reads little-endian numbers and chars from a byte array at positions relative to a base offset.
 * Each getter adds its index to offset. A reader built from another reader shares the parent's
 * array and adds its own offset to the parent's, so nested readers address the same bytes shifted
 * further along.
 */
package libs;

public abstract class ByteBufferReader {
    public final byte[] data;
    public final int offset;

    public ByteBufferReader(ByteBufferReader byteBufferreader, int offset) {
        this.data = byteBufferreader.data;
        // Offsets accumulate: a parent at 16 with offset 4 gives 20, and getChar(2) then reads
        // data[22] and data[23].
        this.offset = byteBufferreader.offset + offset;
    }

    public final char getChar(int index) {
        int offset = this.offset + index;
        // The low byte is at offset and the high byte at offset+1, so bytes 0x41, 0x00 give 'A'.
        return (char) ((this.data[offset + 1] & 255) << 8 | (this.data[offset] & 255));
    }

    public final long getInt64(int index) {
        return LittleEndian.readInt64(this.offset + index, this.data);
    }

    public final long getUint32(int index) {
        return LittleEndian.readUInt32(this.offset + index, this.data);
    }

    public final int getInt16(int index) {
        return LittleEndian.readInt16(this.offset + index, this.data);
    }

    public final int getInt32(int index) {
        return LittleEndian.readInt32(this.offset + index, this.data);
    }

    public final int getUint32AsInt(int index) {
        // The cast keeps only the low 32 bits, so 0xFFFFFFFF comes back as -1.
        return (int) LittleEndian.readUInt32(this.offset + index, this.data);
    }

    // Little-endian 48-bit value.
    public final long getUint48(int index) {
        int offset = this.offset + index;
        // Masking each byte with 255 stops sign extension before the shift; six bytes fill bits 0
        // to 47, so the result is never negative.
        return (long) (this.data[offset] & 255) | (long) (this.data[offset + 1] & 255) << 8 | (long) (this.data[offset + 2] & 255) << 16 | (long) (this.data[offset + 3] & 255) << 24 | (long) (this.data[offset + 4] & 255) << 32 | (long) (this.data[offset + 5] & 255) << 40;
    }

    public ByteBufferReader(int offset, byte[] data) {
        this.data = data;
        this.offset = offset;
    }
}
