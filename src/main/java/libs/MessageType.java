package libs;

/** SSH connection-layer message numbers (RFC 4254). */
public enum MessageType {
	CHANNEL_DATA(94), CHANNEL_EOF(96);

	public final byte code;

	MessageType(int code) {
		this.code = (byte) code;
	}
}
