/*
 * Reads a record at a given index from a byte buffer, taking an entry count and a data offset from
 * bytes 0 and 12.
 */
package libs;

/**
 * Base reader for records that hold a UTF-16 string stored at an offset.
 */
public abstract class TextChunkReader extends ByteBufferReader {

    public final ByteBufferReader source;
    public final int entryCount;
    public final int dataOffset;

    public TextChunkReader(final ByteBufferReader source, final int index) {
        super(source, index);
        this.source = source;
        entryCount = getUint32AsInt(0);
        dataOffset = getInt32(12);
    }

    public final java.lang.String readString() {
        // Only the low byte of the 16-bit value at 9 counts, so a string has 0 to 255 chars and 0
        // gives null.
        int length = this.getInt16(9) & 0xFF;
        if (length > 0) {
            char[] chars = new char[length];
            int offset = this.getInt16(10);
            for (int n = 0; n < length; n++) {
                // The chars lie two bytes apart, starting at the offset read from 10.
                chars[n] = this.getChar(n * 2 + offset);
            }
            return new java.lang.String(chars);
        }
        return null;
    }
}
