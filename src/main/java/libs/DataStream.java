package libs;

import java.nio.charset.StandardCharsets;

/**
 * A DCE/RPC NDR buffer over a byte array, little-endian: values are aligned to their size from
 * start; index is the next byte and length the bytes used so far. Data that a pointer refers to
 * goes to the deferred buffer, which is this buffer itself until set otherwise.
 */
public class DataStream {
	public byte[] buf;
	public int start;
	public int index;
	public int length;
	public DataStream deferred;
	private int referent;

	public DataStream(int start, byte[] buf) {
		this.buf = buf;
		this.start = start;
		this.index = start;
		this.length = 0;
		this.deferred = this;
	}

	private void advance(int n) {
		index += n;
		if (index - start > deferred.length) {
			deferred.length = index - start;
		}
	}

	/** Moves index to the next multiple of boundary from start; returns how far it moved. */
	public int align(int boundary) {
		int n = boundary - 1;
		int i = ((index - start + n) & ~n) - (index - start);
		advance(i);
		return i;
	}

	public void writeByte(int b) {
		buf[index] = (byte) b;
		advance(1);
	}

	public int readByte() {
		int b = buf[index] & 0xFF;
		advance(1);
		return b;
	}

	public void writeShort(int s) {
		align(2);
		buf[index] = (byte) s;
		buf[index + 1] = (byte) (s >> 8);
		advance(2);
	}

	public int readShort() {
		align(2);
		int s = (buf[index] & 0xFF) | ((buf[index + 1] & 0xFF) << 8);
		advance(2);
		return (short) s;
	}

	public void writeInt(int v) {
		align(4);
		buf[index] = (byte) v;
		buf[index + 1] = (byte) (v >> 8);
		buf[index + 2] = (byte) (v >> 16);
		buf[index + 3] = (byte) (v >> 24);
		advance(4);
	}

	public int readInt() {
		align(4);
		int v = (buf[index] & 0xFF) | ((buf[index + 1] & 0xFF) << 8) | ((buf[index + 2] & 0xFF) << 16) | ((buf[index + 3] & 0xFF) << 24);
		advance(4);
		return v;
	}

	/** A pointer: 0 for null, else a referent id that is not 0. */
	public void writeReference(Object obj) {
		writeInt(obj == null ? 0 : ++deferred.referent);
	}

	/** A conformant varying string: max count, offset 0, actual count, then UTF-16LE with a terminating 0. */
	public void writeString(String s) {
		int len = s.length() + 1;
		writeInt(len);
		writeInt(0);
		writeInt(len);
		byte[] chars = s.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(chars, 0, buf, index, chars.length);
		buf[index + chars.length] = 0;
		buf[index + chars.length + 1] = 0;
		advance(chars.length + 2);
	}

	public String readString() throws DcerpcFaultException {
		readInt();
		readInt();
		int len = readInt();
		if (len < 0 || index + len * 2 > buf.length) {
			throw new DcerpcFaultException("invalid conformance " + len);
		}
		String s = len == 0 ? "" : new String(buf, index, (len - 1) * 2, StandardCharsets.UTF_16LE);
		advance(len * 2);
		return s;
	}
}
