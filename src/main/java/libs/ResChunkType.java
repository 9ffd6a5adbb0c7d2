/*
 * Lists resource chunk kinds, pairing each chunk type code with a header size; the constructor
 * narrows both values to short.
 */
package libs;

public enum ResChunkType {

    Null(0x0000, -1),
    StringPool(0x0001, 28),
    Table(0x0002, -1),
    Xml(0x0003, 8),
    XmlFirstChunk(0x0100, -1),
    /**
     * Uses the same code, 0x0100, as XmlFirstChunk, so a chunkType value alone does not pick out
     * one constant.
     */
    XmlStartNamespace(0x0100, 16),
    XmlEndNamespace(0x0101, 16),
    XmlStartElement(0x0102, 16),
    XmlEndElement(0x0103, 16),
    XmlCdata(0x0104, -1),
    XmlLastChunk(0x017f, -1),
    XmlResourceMap(0x0180, 8),
    TablePackage(0x0200, -1),
    TableType(0x0201, -1),
    TableTypeSpec(0x0202, -1),

    ;

    public final short chunkType;
    public final short headerSize;

    ResChunkType(final int t, final int h) {
        chunkType = (short) t;
        headerSize = (short) h;
    }
}
