package libs;

public final class XmlNamespaceWriter extends XmlWriterBase {
	public java.lang.String namespacePrefix;
	public java.lang.String namespaceUri;

	public XmlNamespaceWriter(XmlSink sink) {
		super(sink, ResChunkType.XmlStartNamespace);
	}

	/**
	 * Prefix, then URI, are written as string pool indices, and the namespace chunk body is read
	 * back in this order.
	 */
	@Override
	public final void writeContent(ExthHeader writer) {
		writer.write(getStringIndex(null, namespacePrefix));
		writer.write(getStringIndex(null, namespaceUri));
	}
}
