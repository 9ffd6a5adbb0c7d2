package libs;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * A Windows shell link (shortcut) read from its bytes: whether its target is a directory and the
 * target's path, local ("C:\dir\file") or on a share ("\\server\share\file"), from the link info.
 */
public final class ShellLink {
	public static final int HAS_LINK_TARGET_ID_LIST = 0x1;
	public static final int HAS_LINK_INFO = 0x2;

	public final boolean directory;
	public final String target;

	/** Fails for bytes that are no shell link or have no link info. */
	public ShellLink(byte[] data) throws ParseException {
		try {
			if (data.length < 76 || readInt(data, 0) != 0x4C) {
				throw new ParseException("Not a shell link", 0);
			}
			int flags = readInt(data, 20);
			this.directory = (readInt(data, 24) & 0x10) != 0;
			int at = 76;
			if ((flags & HAS_LINK_TARGET_ID_LIST) != 0) {
				at += 2 + readShort(data, at);
			}
			if ((flags & HAS_LINK_INFO) == 0) {
				throw new ParseException("Shell link has no link info", at);
			}
			int headerSize = readInt(data, at + 4);
			int infoFlags = readInt(data, at + 8);
			boolean unicode = headerSize >= 0x24;
			String suffix = unicode ? utf16(data, at + readInt(data, at + 32)) : ansi(data, at + readInt(data, at + 24));
			if ((infoFlags & 1) != 0) {
				String base = unicode ? utf16(data, at + readInt(data, at + 28)) : ansi(data, at + readInt(data, at + 16));
				this.target = base + suffix;
			} else if ((infoFlags & 2) != 0) {
				int network = at + readInt(data, at + 20);
				int nameOffset = readInt(data, network + 8);
				String share = nameOffset > 0x14 && readInt(data, network + 20) > 0 ? utf16(data, network + readInt(data, network + 20)) : ansi(data, network + nameOffset);
				this.target = suffix.isEmpty() ? share : share + "\\" + suffix;
			} else {
				throw new ParseException("Shell link has no target path", at);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ParseException("Truncated shell link", 0);
		}
	}

	private static String ansi(byte[] data, int at) {
		int end = at;
		while (data[end] != 0) {
			end++;
		}
		return new String(data, at, end - at, StandardCharsets.ISO_8859_1);
	}

	private static String utf16(byte[] data, int at) {
		int end = at;
		while (data[end] != 0 || data[end + 1] != 0) {
			end += 2;
		}
		return new String(data, at, end - at, StandardCharsets.UTF_16LE);
	}

	private static int readInt(byte[] b, int at) {
		return b[at] & 0xFF | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	private static int readShort(byte[] b, int at) {
		return b[at] & 0xFF | (b[at + 1] & 0xFF) << 8;
	}
}
