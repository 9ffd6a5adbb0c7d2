/*
 * Holds a FileType, a name and an entry list in final fields, exactly as passed in.
 */
package libs;

public final class NamedGroup {

	public final FileType type;
	public final java.lang.String name;
	public final java.util.List entries;

	public NamedGroup(FileType type, java.lang.String name, java.util.List entries) {
		this.type = type;
		this.name = name;
		this.entries = entries;
	}
}
