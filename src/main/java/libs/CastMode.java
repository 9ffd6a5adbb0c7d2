package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * An unchangeable run of bytes, as the Cast channel messages carry their binary payload.
 * DEFAULT, also named X, holds no bytes.
 */
public final class CastMode {
	public static final CastMode DEFAULT = new CastMode(new byte[0]);
	public static final CastMode X = DEFAULT;

	private final byte[] bytes;

	private CastMode(byte[] bytes) {
		this.bytes = bytes;
	}

	public int size() {
		return bytes.length;
	}

	public void copyTo(int sourceOffset, int targetOffset, int length, byte[] target) {
		System.arraycopy(bytes, sourceOffset, target, targetOffset, length);
	}

	public void writeTo(OutputStream out, int offset, int length) {
		try {
			out.write(bytes, offset, length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
