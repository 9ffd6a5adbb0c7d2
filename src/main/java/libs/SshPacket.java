package libs;

/** An SSH message under construction: its message number, then the fields. */
public final class SshPacket extends ProtoBuffer {
	public SshPacket(MessageType type) {
		setCode(type.code);
	}
}
