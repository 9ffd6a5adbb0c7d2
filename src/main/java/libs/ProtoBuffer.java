package libs;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A growable big-endian byte buffer in the SSH wire format (RFC 4251 section 5): bytes are
 * written at writePosition and read from offset. Strings and byte strings carry a 32-bit length.
 * Reading past the written bytes throws TypedStringHolder.
 */
public class ProtoBuffer {
	public byte[] data;
	/** The read position. */
	public int offset;
	public int writePosition;

	public ProtoBuffer() {
		data = new byte[256];
	}

	/** A compact copy of the bytes of other that are not read yet. */
	public ProtoBuffer(ProtoBuffer other) {
		writePosition = other.writePosition - other.offset;
		data = Arrays.copyOfRange(other.data, other.offset, other.writePosition);
	}

	/** Wraps len bytes of b from off, ready to be read. */
	public ProtoBuffer(byte[] b, int off, int len) {
		data = Arrays.copyOfRange(b, off, off + len);
		writePosition = len;
	}

	private void ensureCapacity(int more) {
		if (writePosition + more > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, writePosition + more));
		}
	}

	private void require(int count) throws TypedStringHolder {
		if (count < 0 || writePosition - offset < count) {
			throw new TypedStringHolder("Underflow");
		}
	}

	/** Bytes written and not read yet. */
	public final int available() {
		return writePosition - offset;
	}

	public final void setCode(byte b) {
		ensureCapacity(1);
		data[writePosition++] = b;
	}

	/** An unsigned 32-bit value. */
	public final void writeInt(long value) {
		ensureCapacity(4);
		data[writePosition++] = (byte) (value >>> 24);
		data[writePosition++] = (byte) (value >>> 16);
		data[writePosition++] = (byte) (value >>> 8);
		data[writePosition++] = (byte) value;
	}

	/** A 64-bit value. */
	public final void writeLong(long value) {
		writeInt(value >>> 32);
		writeInt(value & 0xffffffffL);
	}

	/** len bytes of b from off, without a length. */
	public final void setBuffer(int off, int len, byte[] b) {
		ensureCapacity(len);
		System.arraycopy(b, off, data, writePosition, len);
		writePosition += len;
	}

	/** len bytes of b from off as a byte string: the length, then the bytes. */
	public final void putBytes(int off, int len, byte[] b) {
		writeInt(len);
		setBuffer(off, len, b);
	}

	public final void putString(String s, Charset charset) {
		byte[] b = s.getBytes(charset);
		putBytes(0, b.length, b);
	}

	public final void writeString(String s) {
		putString(s, Charsets2.UTF_8);
	}

	public final byte readByte() throws TypedStringHolder {
		require(1);
		return data[offset++];
	}

	/** An unsigned 32-bit value. */
	public final long readLong() throws TypedStringHolder {
		require(4);
		long value = ((data[offset] & 0xffL) << 24) | ((data[offset + 1] & 0xffL) << 16)
				| ((data[offset + 2] & 0xffL) << 8) | (data[offset + 3] & 0xffL);
		offset += 4;
		return value;
	}

	/** A byte string; a malformed length throws LibraryException. */
	public final byte[] readBytes() {
		try {
			int len = (int) readLong();
			require(len);
			byte[] b = Arrays.copyOfRange(data, offset, offset + len);
			offset += len;
			return b;
		} catch (TypedStringHolder e) {
			throw new LibraryException(e);
		}
	}

	public final String readString(Charset charset) throws TypedStringHolder {
		int len = (int) readLong();
		require(len);
		String s = new String(data, offset, len, charset);
		offset += len;
		return s;
	}

	/** The bytes not read yet. */
	public final byte[] toByteArray() {
		return Arrays.copyOfRange(data, offset, writePosition);
	}
}
