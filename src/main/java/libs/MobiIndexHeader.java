/*
 * Parses an index header from a byte array: a four-byte tag checked by ByteReader.verify, then
 * four-byte integers at fixed offsets from 4 to 52. When the integer at offset 180 is positive, it
 * is the offset of a TAGX section, which is parsed into tagx, and an IndexLookup is built over the
 * data starting at idxtStart with indexCount passed in. toString concatenates the header fields,
 * showing the encoding as a charset name.
 */
package libs;

import java.util.ArrayList;

public final class MobiIndexHeader extends ContentRange {

    /**
     * Each of these fields holds the four-byte integer read at its fixed offset in the
     * constructor.
     */
    public final int indexHeaderLength;
    public final int indexType;
    public final int unknown1;
    public final int unknown2;
    public final int idxtStart;
    public final int indexCount;
    public final int indexEncoding;
    public final int indexLanguage;
    public final int totalIndexCount;
    public final int ordtIndex;
    public final int ligtIndex;
    public final int ordtLigtEntriesCount;
    public final int cncxRecordCount;
    /**
     * Stays null unless the header gives a positive TAGX offset.
     */
    public TagxSection tagx;

    public MobiIndexHeader(byte[] data, long start, long end) {
        super(2, start, end);
        ByteReader.verify(ByteReader.readString(0, 4, data), null);
        this.indexHeaderLength = ByteReader.readInt(4, 4, data);
        this.indexType = ByteReader.readInt(8, 4, data);
        this.unknown1 = ByteReader.readInt(12, 4, data);
        this.unknown2 = ByteReader.readInt(16, 4, data);
        this.idxtStart = ByteReader.readInt(20, 4, data);
        this.indexCount = ByteReader.readInt(24, 4, data);
        this.indexEncoding = ByteReader.readInt(28, 4, data);
        this.indexLanguage = ByteReader.readInt(32, 4, data);
        this.totalIndexCount = ByteReader.readInt(36, 4, data);
        this.ordtIndex = ByteReader.readInt(40, 4, data);
        this.ligtIndex = ByteReader.readInt(44, 4, data);
        this.ordtLigtEntriesCount = ByteReader.readInt(48, 4, data);
        this.cncxRecordCount = ByteReader.readInt(52, 4, data);
        ByteReader.readString(56, this.indexHeaderLength - 56, data);
        ByteReader.readInt(164, 4, data);
        ByteReader.readInt(168, 4, data);
        ByteReader.readInt(172, 4, data);
        ByteReader.readInt(176, 4, data);
        int offset = 180;
        int tagxOffset = ByteReader.readInt(offset, 4, data);
        ByteReader.readInt(184, 4, data);
        // With a zero or negative TAGX offset, tagx stays null, no IndexLookup is built, and
        // toString prints tagx as null.
        if (tagxOffset > 0) {
            byte[] tagxBytes = ByteReader.sliceFrom(tagxOffset, data);
            // The TAGX section gets the same start and end range as this header.
            this.tagx = new TagxSection(tagxBytes, start, end);
            ArrayList entries = this.tagx.entries;
            int size = entries.size();
            for (int idx = 0; idx < size; idx++) {
                int i4 = ((IndexRecord) entries.get(idx)).value;
            }
            // The IDXT region is taken from this same data array, starting at the idxtStart
            // offset.
            new IndexLookup(ByteReader.sliceFrom(this.idxtStart, data), start, end, this.indexCount);
            byte[] trailingData = ByteReader.sliceFrom(this.tagx.data.length + 12 + tagxOffset, data);
            return;
        }
        byte[] trailingData2 = ByteReader.sliceFrom(this.indexHeaderLength, data);
    }

    @Override // libs.ContentRange
    public final String toString() {
        // Labels and values are joined with no separators, so a type of 1 followed by unknown1
        // reads as "indexType > 1unknown1 > ...".
        return "contentType > " + this.contentType + "identifier > INDXheaderLength > " + this.indexHeaderLength + "indexType > " + this.indexType + "unknown1 > " + this.unknown1 + "unknown2 > " + this.unknown2 + "idxtStart > " + this.idxtStart + "indexCount > " + this.indexCount + "indexEncoding > " + ContentRange.getCharset(this.indexEncoding) + "indexLanguage > " + this.indexLanguage + "totalIndexCount > " + this.totalIndexCount + "ordtIndex > " + this.ordtIndex + "ligtIndex > " + this.ligtIndex + "ordtLigtEntriesCount > " + this.ordtLigtEntriesCount + "cncxRecordCount > " + this.cncxRecordCount + "tagx > " + this.tagx;
    }
}
