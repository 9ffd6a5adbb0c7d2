/*
 * Pairs a name with a private clone of the given bytes.
 */
package libs;

public final class NamedBytes {
	public final String name;
	public final byte[] data;

	public NamedBytes(String name, byte[] data) {
		this.name = name;
		this.data = (byte[]) data.clone();
	}
}
