/*
 * Abstract entry that fixes a long offset and a name at construction.
 */
package libs;

public abstract class NamedOffset extends AbstractEntry {
	
	public final long offset;
	public final String name;
	
	public NamedOffset(long offset, String name) {
		this.offset = offset;
		this.name = name;
	}
	
}
