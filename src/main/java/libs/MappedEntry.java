package libs;

/**
 * A part of a converted document (an e-mail's attachment or inline image) that the converter
 * saved to a file: its name in the document and the path of that file. ContentViewerActivity's
 * extractedPages maps lookup keys to these.
 */
public final class MappedEntry {
	public final String name;
	public final String source;

	public MappedEntry(String name, String source) {
		this.name = name;
		this.source = source;
	}
}
