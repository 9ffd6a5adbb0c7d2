package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian fields of icon (.ICO) and bitmap headers, keeping count of the bytes
 * read so far.
 */
public final class DataReader extends InputStream {
	public final CountingInputStream4 source;

	public DataReader(CountingInputStream4 source) {
		this.source = source;
	}

	/** The number of bytes read from the start of the stream. */
	public final int getCount() {
		return source.count;
	}

	@Override
	public final int read() throws IOException {
		return source.read();
	}

	@Override
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		return source.read(buffer, offset, length);
	}

	public final int readUnsignedByte() throws IOException {
		int b = source.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public final byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public final short readShortLE() throws IOException {
		int low = readUnsignedByte();
		return (short) (low | (readUnsignedByte() << 8));
	}

	public final int readIntLE() throws IOException {
		int low = readShortLE() & 0xFFFF;
		return low | ((readShortLE() & 0xFFFF) << 16);
	}

	public final void readFully(byte[] buffer) throws IOException {
		source.readFully(buffer);
	}

	@Override
	public final void close() throws IOException {
		source.close();
	}
}
