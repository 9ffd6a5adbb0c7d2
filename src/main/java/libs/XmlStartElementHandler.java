package libs;

public final class XmlStartElementHandler extends ChunkHandler {

    /**
     * Bound to the XmlStartElement chunk type, with no behaviour of its own.
     */
    public XmlStartElementHandler() {
        super(ResChunkType.XmlStartElement);
    }

}
