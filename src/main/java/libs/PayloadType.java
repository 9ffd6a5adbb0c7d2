package libs;

/**
 * What a Cast channel message carries: text in payloadUtf8 or bytes in payloadBinary.
 */
public enum PayloadType {
	STRING(0),
	BINARY(1);

	/** The value a message carries on the wire. */
	public final int X;

	PayloadType(int x) {
		X = x;
	}
}
