/*
 * Parses a peek-named-pipe transaction reply, reading three 16-bit parameters.
 */
package libs;

public final class PipePeekResponse extends TransResponse {
	public int available;
	public int state;

	@Override
	public final java.lang.String toString() {
		return new java.lang.String(StringBuilders.append(new StringBuilder("TransPeekNamedPipeResponse["), super.toString(), "]"));
	}

	@Override
	public final int readParameters(byte[] bufferRef) {
		// Fields sit at offsets 0, 2 and 4; the one at 2 is discarded, and 6 bytes are reported
		// consumed.
		this.available = SmbResponseBase.readInt16(0, bufferRef);
		SmbResponseBase.readInt16(2, bufferRef);
		this.state = SmbResponseBase.readInt16(4, bufferRef);
		return 6;
	}
}
