package libs;

/** One entry of an SFTP directory listing: its file name and attributes. */
public final class DirEntry {
	public final String name;
	public final FileAttrs attrs;

	public DirEntry(String name, FileAttrs attrs) {
		this.name = name;
		this.attrs = attrs;
	}
}
