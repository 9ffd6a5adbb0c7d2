/*
 * Header record for the Xml chunk type, whose writeExtra writes nothing to the given writer.
 */
package libs;

public final class XmlFormat extends HeaderRecord {
    public XmlFormat() {
        super(ResChunkType.Xml);
    }

    @Override
    public final void writeExtra(LittleEndianWriter exthHeader) {
    }
}
