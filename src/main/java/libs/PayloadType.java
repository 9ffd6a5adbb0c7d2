package libs;

/**
 * What a Cast channel message carries: text in payloadUtf8 or bytes in payloadBinary.
 */
public enum PayloadType {
	STRING,
	BINARY
}
