/*
 * Reads a length-prefixed block: it skips one value, reads a length, stores that many bytes, then
 * skips four values.
 */
package libs;

public final class TaggedByteBlock extends ContextWrapper2 {
	public final byte[] data;

	public TaggedByteBlock(ObjectStream reader) {
		super(reader);
		reader.read();
		int len = reader.read();
		data = new byte[len];
		int i = 0;
		while (i != data.length) {
			// Each value read is cut to its low 8 bits.
			data[i] = (byte) reader.read();
			i++;
		}
		reader.read();
		reader.read();
		reader.read();
		reader.read();
	}
}
