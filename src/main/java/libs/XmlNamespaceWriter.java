/*
 * Chunk marking the start of an XML namespace in a binary resource document.
 */
package libs;

public final class XmlNamespaceWriter extends XmlChunk {
	public java.lang.String namespacePrefix;
	public java.lang.String namespaceUri;

	public XmlNamespaceWriter(XmlDocument sink) {
		// The chunk is tagged with the XmlStartNamespace type.
		super(sink, ResChunkType.XmlStartNamespace);
	}

	@Override
	public final void write(LittleEndianWriter writer) {
		// Writes two ints: the indexes that indexOf returns for the prefix and then the URI, each
		// looked up with a null first argument.
		writer.writeInt(indexOf(null, namespacePrefix));
		writer.writeInt(indexOf(null, namespaceUri));
	}
}
