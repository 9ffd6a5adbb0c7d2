package libs;

// Reads a fixed-size header and keeps only its second value.
public final class FrameHeader extends BaseNode {

	public final int version;

	public FrameHeader(final ObjectStream dis) {
		dis.read();
		version = dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
		dis.read();
	}
}
