package libs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growing byte buffer in the SSH wire format (RFC 4251): strings and byte blocks carry a 4-byte
 * big-endian length, mpints are two's complement big-endian. data holds the bytes, position is
 * where reading starts and available() counts the bytes written after it.
 */
public class ByteSink {
	public byte[] data = new byte[256];
	public int position;
	public int limit;

	public int available() {
		return limit - position;
	}

	public byte[] toByteArray() {
		return Arrays.copyOfRange(data, position, limit);
	}

	private void ensureCapacity(int extra) {
		if (limit + extra > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, limit + extra));
		}
	}

	public void putInt(int value) {
		ensureCapacity(4);
		data[limit++] = (byte) (value >>> 24);
		data[limit++] = (byte) (value >>> 16);
		data[limit++] = (byte) (value >>> 8);
		data[limit++] = (byte) value;
	}

	public void putBytes(byte[] bytes) {
		putInt(bytes.length);
		ensureCapacity(bytes.length);
		System.arraycopy(bytes, 0, data, limit, bytes.length);
		limit += bytes.length;
	}

	public void putString(String text) {
		putBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	public void putMPInt(BigInteger value) {
		putBytes(value.signum() == 0 ? new byte[0] : value.toByteArray());
	}
}
