/*
 * Holds a byte array as a non-terminal part, sized as length prefix plus data plus one, and
 * written as block 4.
 */
package libs;

public final class ByteArrayPart extends OctetString {
	public ByteArrayPart(byte[] value) {
		super(value);
	}

	@Override
	public final boolean isTerminal() {
		return false;
	}

	@Override
	public final int getTypeCode() {
		byte[] value = data;
		int length = value.length;
		return ByteSizeUtils.sizeOfLengthPrefix(length) + length + 1;
	}

	@Override
	public final void writeTo(Wrapper3 coder) {
		coder.writeBlock(4, data);
	}
}
