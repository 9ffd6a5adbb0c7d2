/*
 * Wraps an InputStream and counts the bytes consumed through it. Big-endian readers for short, int
 * and double, fixed-length strings, and full reads or skips are built on this. mark and reset save
 * and restore the count together with the source position, so the count stays aligned with the
 * stream.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream4 extends InputStream {

	public final InputStream source;
	/**
	 * Bytes read or skipped so far.
	 */
	public       int         count;
	/**
	 * Value of count at the last mark, restored by reset.
	 */
	public       int         markedCount;

	public CountingInputStream4(InputStream in) {
		source = in;
		count = 0;
		markedCount = 0;
	}

	@Override
	public final int available() throws IOException {
		return source.available();
	}

	/**
	 * Assembles eight reads, most significant byte first, into the bit pattern of the double.
	 */
	public final double readDouble() {
		return Double.longBitsToDouble((((long) read()) << 56)
				+ (((long) (read() & 0xFF)) << 48)
				+ (((long) (read() & 0xFF)) << 40)
				+ (((long) (read() & 0xFF)) << 32)
				+ (((long) (read() & 0xFF)) << 24) + ((read() & 0xFF) << 16)
				+ ((read() & 0xFF) << 8) + ((read() & 0xFF) << 0));
	}

	@Override
	public final void close() throws IOException {
		source.close();
	}

	public final void readFully(byte[] buffer) throws IOException {
		int length = buffer.length;
		if (length < 0) {
			throw new IndexOutOfBoundsException();
		}
		int count;
		// Repeats partial reads until the buffer is full, calling throwEof when the source ends
		// early.
		for (int offset = 0; offset < length; offset += count) {
			count = read(buffer, offset, length - offset);
			if (count >= 0) continue;
			ErrorThrower.throwEof();
			break;
		}
	}

	public final java.lang.String readString(int length) throws IOException {
		byte[] bytes = new byte[length];
		readFully(bytes);
		// ISO-8859-1 maps each byte to one char, so the string has exactly length chars.
		return new java.lang.String(bytes, "ISO-8859-1");
	}

	@Override
	public final synchronized void mark(int i) {
		source.mark(i);
		markedCount = count;
	}

	@Override
	public final boolean markSupported() {
		return source.markSupported();
	}

	@Override
	public final int read() {
		try {
			int val = source.read();
			// The -1 returned at end of stream is not counted.
			if (val != -1) {
				count++;
			}
			return val;
		} catch (Throwable thrown) {
			// Checked IOExceptions from the source pass through unchanged, even though read()
			// declares none.
			throw sneakyThrow(thrown);
		}
	}

	public final byte readByte() {
		int val = read();
		if (val >= 0) {
			return (byte) val;
		}
		ErrorThrower.throwEof();
		return 0;

	}

	public final int readInt() {
		int ch1 = read();
		int ch2 = read();
		int ch3 = read();
		int ch4 = read();
		// The OR is negative only if some read returned -1. For example, bytes 00 00 01 02 give
		// 258.
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			ErrorThrower.throwEof();
			return 0;
		}
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4);
	}

	public final short readShort() {
		int ch1 = read();
		int ch2 = read();
		if ((ch1 | ch2) < 0) {
			ErrorThrower.throwEof();
			return 0;
		}
		// Bytes FF FE give 65534, which the cast turns into -2.
		return (short) ((ch1 << 8) + ch2);
	}

	@Override
	public final synchronized void reset() throws IOException {
		source.reset();
		count = markedCount;
	}

	@Override
	public final long skip(long byteCount) throws IOException {
		long skipped = source.skip(byteCount);
		// Skipped bytes count as consumed.
		count += skipped;
		return skipped;
	}

	public final void skipFully(int count) throws IOException {
		int totalSkipped = 0;
		// Stops silently when skip makes no progress, so fewer than count bytes may be skipped.
		// The parameter count shadows the field of the same name.
		while (totalSkipped < count) {
			final int skipped = (int) skip(count - totalSkipped);
			if (skipped <= 0) return;
			totalSkipped += skipped;
		}
	}

	@Override
	public final int read(byte[] dst) throws IOException {
		final int val = source.read(dst);
		if (val != -1) {
			count += val;
		}
		return val;
	}

	@Override
	public final int read(byte[] dst, int offset, int byteCount) throws IOException {
		int val = source.read(dst, offset, byteCount);
		if (val != -1) {
			count += val;
		}
		return val;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
