package libs;

/**
 * Turns each row of an SMB2 directory or share listing into an entry of the file system and
 * hands it to the listing's probe; share names ending in "$" are hidden at the server root.
 */
public final class ListCallback implements ShareVisitor {
	public final SmbFileSystem fileSystem;
	public final String path;
	public final boolean root;
	public final TypeProbe probe;

	public ListCallback(SmbFileSystem fileSystem, String path, boolean root, TypeProbe probe) {
		this.fileSystem = fileSystem;
		this.path = path;
		this.root = root;
		this.probe = probe;
	}

	@Override
	public final boolean accept(Object[] row) {
		if (Thread.currentThread().isInterrupted())
			return true;
		FileEntry7 entry = fileSystem.buildEntry(path, row);
		if (entry == null)
			return false;
		if (root && entry.getName().endsWith("$"))
			entry.hidden = true;
		return probe.onEntry(entry);
	}
}
