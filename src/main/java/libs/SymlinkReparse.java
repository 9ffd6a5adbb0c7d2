package libs;

/**
 * The Symbolic Link Error Response of a CREATE that stopped on a symbolic link
 * (STATUS_STOPPED_ON_SYMLINK): the link's target and how much of the asked path lies beyond the
 * link.
 */
public final class SymlinkReparse {
	public static final long SYMLINK_ERROR_TAG = 0x4C4D5953L;

	/** The bytes (UTF-16LE) of the asked path that follow the link. */
	public final int offset;
	/** The substitute name: where the link points. */
	public final String target;
	/** Absolute unless the link's flags say relative (1). */
	public final boolean isAbsolute;

	public SymlinkReparse(int offset, String target, boolean isAbsolute) {
		this.offset = offset;
		this.target = target;
		this.isAbsolute = isAbsolute;
	}

	/**
	 * Reads the response at at: length, tag, reparse tag, reparse data length, unparsed path
	 * length, substitute and print name offsets and lengths, flags, then the path buffer. Null
	 * when the bytes are no symbolic link response.
	 */
	public static SymlinkReparse read(byte[] data, int at) {
		if (data == null || at + 28 > data.length || (ChannelHandle.readInt(data, at + 4) & 0xFFFFFFFFL) != SYMLINK_ERROR_TAG) {
			return null;
		}
		int unparsed = ChannelHandle.readShort(data, at + 14);
		int nameOffset = ChannelHandle.readShort(data, at + 16);
		int nameLength = ChannelHandle.readShort(data, at + 18);
		int flags = ChannelHandle.readInt(data, at + 24);
		int start = at + 28 + nameOffset;
		if (start + nameLength > data.length) {
			return null;
		}
		String target = new String(data, start, nameLength, java.nio.charset.StandardCharsets.UTF_16LE);
		return new SymlinkReparse(unparsed, target, (flags & 1) == 0);
	}
}
