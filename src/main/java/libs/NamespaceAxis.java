package libs;

public final class NamespaceAxis extends HeaderRecord {
    /**
     * Byte 1 builds a namespace start chunk, any other value an end chunk; the chunk is always 24
     * bytes.
     */
    public NamespaceAxis(byte b) {
        super(b == 1 ? ResChunkType.XmlStartNamespace : ResChunkType.XmlEndNamespace);
        this.version = 24;
    }
}
