package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * An unchangeable run of bytes, as the Cast channel messages carry their binary payload.
 * DEFAULT, also named X, holds no bytes.
 */
public final class CastMode {
	public static final CastMode DEFAULT = new CastMode(new byte[0]);
	public static final CastMode X = DEFAULT;

	private final byte[] bytes;

	public CastMode(byte[] bytes) {
		this.bytes = bytes;
	}

	public int size() {
		return bytes.length;
	}

	/** The bytes read as UTF-8 text. */
	public String toStringUtf8() throws UnsupportedEncodingException {
		return new String(bytes, "UTF-8");
	}

	/** Whether the bytes are well-formed UTF-8, so that toStringUtf8() gives them back unchanged. */
	public boolean isValidUtf8() {
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	/** These bytes followed by other's. */
	public CastMode concat(CastMode other) {
		if (other.bytes.length == 0) {
			return this;
		}
		if (bytes.length == 0) {
			return other;
		}
		byte[] joined = new byte[bytes.length + other.bytes.length];
		System.arraycopy(bytes, 0, joined, 0, bytes.length);
		System.arraycopy(other.bytes, 0, joined, bytes.length, other.bytes.length);
		return new CastMode(joined);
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
