package libs;

/**
 * One resource of an EPUB book: its path inside the book (the FolderIndex key) and the entry
 * that reads it from the archive.
 */
public final class IndexEntry {
	public final String name;
	public final FileEntry7 file;

	public IndexEntry(String name, FileEntry7 file) {
		this.name = name;
		this.file = file;
	}

	/** The resource's bytes, or null when it cannot be read. */
	public byte[] getData() {
		return IntentHelper.readAll(file);
	}
}
