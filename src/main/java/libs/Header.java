/*
 * Parses a fixed little-endian record of 36 bytes: offset, length, a skipped short, a power-of-two
 * exponent, flags, then five skipped ints. A copy constructor duplicates every field the parser
 * keeps.
 */
package libs;

import java.io.IOException;

public final class Header {
    public final int flags;
    public final int index;
    public int pageSize;
    public final int rawOffset;
    public int rawLength;
    public short exponent;

    public Header(DataReader reader, int i) throws IOException {
        this.index = i;
        this.rawOffset = reader.readIntLE();
        this.rawLength = reader.readIntLE();
        reader.readShortLE();
        // The second short is stored as exponent, and pageSize is 2 to that power; for example,
        // exponent 12 gives a pageSize of 4096.
        pageSize = (int) Math.pow(2.0d, this.exponent = (short) reader.readShortLE());
        this.flags = reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
    }

    /**
     * The copy takes exponent along with pageSize, so both stay consistent with each other.
     */
    public Header(Header header) {
        this.flags = header.flags;
        this.rawLength = header.rawLength;
        this.rawOffset = header.rawOffset;
        this.pageSize = header.pageSize;
        this.index = header.index;
        this.exponent = header.exponent;
    }
}
