/*
 * Reads one value from the stream when constructed and keeps it.
 */
package libs;

public final class ByteValueReader extends ContextWrapper2 {

	public final int value;

	public ByteValueReader(ObjectStream instream) {
		super(instream);
		value = instream.read();
	}
}
