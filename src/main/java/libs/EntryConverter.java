package libs;

/**
 * Turns the saved file of a MappedEntry into the entry that the viewer's web client serves.
 */
public final class EntryConverter {

	public static FileEntry7 toFileEntry(String path) {
		return AppUtils3.fromPath(path);
	}
}
