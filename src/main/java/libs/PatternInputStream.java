/*
 * Filters an input stream so that a known leading byte sequence is dropped. On the first read,
 * nextByte pulls up to the longest pattern's length into buffer, and it empties the buffer if
 * those bytes match a pattern. Otherwise those bytes are replayed first. Every read, skip and
 * reset path consumes this buffer before touching the wrapped stream.
 */
package libs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public final class PatternInputStream extends FilterInputStream {
	public int position;
	public int markPos;
	public boolean markedBufferEmpty;
	public final List patterns;
	public int[] buffer;
	public int bufferLength;

	public PatternInputStream(final InputStream in) {
		super(in);
		// Only one pattern is listed, so the buffer is exactly that pattern's length.
		patterns = Arrays.asList(new BytePattern[]{BytePattern.DEFAULT});
	}

	@Override
	public final int available() throws IOException {
		return super.available();
	}

	// Reads the leading bytes once; if they match a known pattern they are dropped.
	public final int nextByte() throws IOException {
		if (buffer == null) {
			int maxLength = 0;
			for (BytePattern pattern : (List<BytePattern>) patterns) {
				maxLength = Math.max(maxLength, pattern.bytes.length);
			}
			buffer = new int[maxLength];
			for (int i = 0; i < buffer.length; ++i) {
				buffer[i] = in.read();
				bufferLength = bufferLength + 1;
				if (buffer[i] >= 0) {
					BytePattern matched = null;
					for (BytePattern pattern : (List<BytePattern>) patterns) {
						// A pattern is tested only once exactly its length in bytes has been read,
						// so shorter patterns get their chance before longer ones.
						if (pattern.bytes.length == bufferLength) {
							boolean found = true;
							for (int j = 0; j < pattern.bytes.length; ++j) {
								if (pattern.bytes[j] != buffer[j]) {
									found = false;
									break;
								}
							}
							if (found) {
								matched = pattern;
								break;
							}
						}
					}
					if (matched != null) {
						// A match zeroes bufferLength, so nextByte reports -1 and reads continue
						// from the wrapped stream just past the pattern.
						bufferLength = 0;
						break;
					}
				} else break;
			}
		}
		return position < bufferLength
				? buffer[position++]
				: -1;
	}

	@Override
	public final void close() throws IOException {
		in.close();
	}

	@Override
	public final synchronized void mark(final int readlimit) {
		markPos = position;
		// Records whether the prefix had been read yet, so that reset can discard the buffer and
		// rerun the check after the wrapped stream rewinds.
		markedBufferEmpty = buffer == null;
		in.mark(readlimit);
	}

	@Override
	public final boolean markSupported() {
		return in.markSupported();
	}

	@Override
	public final int read(final byte[] b, final int off, final int len) throws IOException {
		int bufferedRead = len;
		int totalRead = 0;
		int nextByte = 0;
		while (bufferedRead > 0 && nextByte >= 0) {
			nextByte = nextByte();
			if (nextByte >= 0) {
				b[off + totalRead] = (byte) (nextByte & 255);
				bufferedRead = bufferedRead - 1;
				totalRead = totalRead + 1;
			}
		}
		// Example: with two unmatched buffered bytes and len 5, two bytes come from the buffer and
		// up to three from the wrapped stream. The method returns -1 only if neither source gave
		// anything.
		int actualRead = in.read(b, off + totalRead, bufferedRead);
		return actualRead < 0
				? totalRead > 0
					? totalRead
					: -1
				: totalRead + actualRead;
	}

	@Override
	public final synchronized void reset() throws IOException {
		position = markPos;
		if (markedBufferEmpty) {
			buffer = null;
			bufferLength = 0;
		}
		in.reset();
	}

	@Override
	public final long skip(long n) throws IOException {
		long skipped = 0;
		while (n > 0 && nextByte() >= 0) {
			--n;
			++skipped;
		}
		// Buffered bytes count toward n first, and only the remainder is passed to the wrapped
		// stream.
		return skipped + in.skip(n);
	}

	@Override
	public final int read(final byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public final int read() throws IOException {
		int nextByte = nextByte();
		return nextByte >= 0 ? nextByte : in.read();
	}
}
