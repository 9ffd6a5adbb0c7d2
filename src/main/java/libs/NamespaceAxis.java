package libs;

public final class NamespaceAxis extends XmlChunk {
    /**
     * Byte 1 builds a namespace start chunk, any other value an end chunk; the header is always 24
     * bytes.
     */
    public NamespaceAxis(byte b) {
        super(b == 1 ? ResChunkType.XmlStartNamespace : ResChunkType.XmlEndNamespace);
        this.headerSize = 24;
    }
}
