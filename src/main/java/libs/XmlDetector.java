package libs;

import java.io.IOException;
import java.io.InputStream;

/** Tells Android's compiled (binary) XML apart from text XML by its file header. */
public final class XmlDetector {
	private XmlDetector() {
	}

	/**
	 * Peeks at the first 8 bytes of in (which must support mark) and resets it: binary XML starts
	 * with chunk type 0x0003, header size 8 and the file's size, all little-endian.
	 */
	public static boolean isRecognizedXml(InputStream in, int size) throws IOException {
		in.mark(8);
		final byte[] head = new byte[8];
		int n = 0;
		try {
			while (n < 8) {
				final int r = in.read(head, n, 8 - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} finally {
			in.reset();
		}
		if (n < 8) {
			return false;
		}
		final int type = (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
		final int headerSize = (head[2] & 0xFF) | (head[3] & 0xFF) << 8;
		final int length = (head[4] & 0xFF) | (head[5] & 0xFF) << 8 | (head[6] & 0xFF) << 16 | (head[7] & 0xFF) << 24;
		return type == ResChunkType.Xml.chunkType && headerSize == 8 && length == size;
	}
}
