package libs;

/**
 * Adds one byte beyond the length prefix and payload of the single field 4 value.
 */
public final class ByteArrayPart extends Part {
	public ByteArrayPart(byte[] value) {
		super(value);
	}

	@Override
	public final boolean isRepeated() {
		return false;
	}

	@Override
	public final int getSize() {
		byte[] value = data;
		int length = value.length;
		// Length prefix, payload and one extra byte; must agree with what writeTo emits.
		return FieldUtils.varintSize(length) + length + 1;
	}

	@Override
	public final void writeTo(Wrapper3 coder) {
		coder.writeBytes(4, data);
	}
}
