/*
 * Adapts a per-byte transform to a stream cipher: processBytes checks the bounds of both buffers,
 * then writes transformByte of each input byte to the matching output position and returns len.
 */
package libs;

public abstract class BufferTransformer implements StreamCipher, ByteTransformer {
	/**
	 * Wrapped cipher kept for subclasses; processBytes itself never calls it.
	 */
	public final StreamCipher delegate;

	public BufferTransformer(StreamCipher delegate) {
		this.delegate = delegate;
	}

	@Override
	public final int processBytes(int inOff, int len, int outOff, byte[] input, byte[] output) {
		if (outOff + len > output.length) {
			DocxValueConverter.throwRuntimeException("output buffer too short");
		} else if (inOff + len > input.length) {
			DocxValueConverter.throwRuntimeException("input buffer too small");
		} else {
			// Bytes map one to one in order, so input[inOff + k] lands at output[outOff + k].
			for (int offset = 0; offset < len; ++offset) {
				output[outOff + offset] = this.transformByte(input[inOff + offset]);
			}

			return len;
		}
		return 0;
	}

	public abstract byte transformByte(byte value);
}
