package libs;

/**
 * A resource file the localizer edits or reads reference values from, with its kind: 1 strings,
 * 2 plurals, 3 string arrays.
 */
public final class ResourceEntry {
	public FileEntry7 file;
	public int kind;
}
