package libs;

import java.util.ArrayList;

/**
 * The TAGX section of a MOBI index header: "TAGX", its length, the control byte count, then four
 * bytes a tag (data holds those tag bytes).
 */
public final class TagxSection extends ContentRange {
    public final int controlByteCount;
    public final byte[] data;
    public final ArrayList entries = new ArrayList();

    public TagxSection(byte[] section, long start, long end) {
        super(start, end);
        ByteReader.verify(ByteReader.readString(0, 4, section), null);
        int length = ByteReader.readInt(4, 4, section);
        this.controlByteCount = ByteReader.readInt(8, 4, section);
        this.data = java.util.Arrays.copyOfRange(section, 12, Math.max(12, Math.min(length, section.length)));
        for (int i = 0; i + 3 < data.length; i += 4) {
            entries.add(new IndexRecord(data[i] & 0xFF, data[i + 1] & 0xFF, data[i + 2] & 0xFF, data[i + 3] & 0xFF));
        }
    }
}
