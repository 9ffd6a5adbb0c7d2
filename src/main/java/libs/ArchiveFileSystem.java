/*
 * Reads named entries out of an archive file; the archive provider is opened on the first read and
 * released by close. A manifest-only instance returns null for any name except
 * AndroidManifest.xml.
 */
package libs;

public final class ArchiveFileSystem extends Iota
{

	public ArchiveProvider archive;
	public final FileEntry7 file;
	public final boolean manifestOnly;

	public ArchiveFileSystem(FileEntry7 file, boolean manifestOnly)
	{
		super();

		this.file = file;
		this.manifestOnly = manifestOnly;
	}

	@Override
	public final void close()
	{
		resourceTable = null;

		if (archive != null)
			archive.release();
	}

	@Override
	public final byte[] readEntry(java.lang.String name)
	{
		// The name filter runs before any archive is opened.
		if (manifestOnly && !"AndroidManifest.xml".equals(name))
			return null;

		// Entries are looked up with a leading slash, e.g. "res/a.xml" becomes "/res/a.xml".
		name = "/".concat(name);

		if (archive == null)
			archive = (ArchiveProvider) EncryptionChecker.fromEntry(file);

		ExternalImageSource source = new ExternalImageSource((byte) 1, name);

		return ArchiveProvider.readEntryBytes(archive, source, file.getBufferSize(), true);
	}

}
