package libs;

/** A loaded MOBI book: its file and the MOBI header of its first record. */
public final class MobiDocument {
	public final FileEntry7 file;
	public final MobiHeader2 header;

	public MobiDocument(FileEntry7 file, MobiHeader2 header) {
		this.file = file;
		this.header = header;
	}
}
