/*
 * Counts the characters read and the lines passed over by the single-char, bulk and readLine paths
 * of PushbackLineReader. lastChar carries the last character across calls, so a CRLF pair counts
 * once even when it is split between reads. -2 means nothing has been read yet, and -1 means end
 * of input or closed.
 */
package libs;

import java.io.IOException;
import java.io.InputStreamReader;

public final class LineCountingReader extends PushbackLineReader {
	public int lastChar = -2;
	public long charCount;
	public long lineNumber;
	public boolean closed;

	public LineCountingReader(InputStreamReader in) {
		super(in);
	}

	/**
	 * Marks, reads one character through super.read and resets, so the counters and lastChar stay
	 * unchanged.
	 */
	public final int peek() throws IOException {
		mark(1);
		int c = super.read();
		reset();
		return c;
	}


	@Override
	public final int read() {
		int c = super.read();
		// A \r always adds a line, and a \n adds one only when no \r comes just before it. In
		// "a\r\nb" the \r counts and the \n does not.
		if ('\r' == c || ('\n' == c && '\r' != lastChar)) {
			lineNumber++;
		}

		lastChar = c;
		if (c != -1) {
			charCount++;
		}
		return c;
	}

	@Override
	public final int read(char[] cbuf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		} else {
			int n = super.read(cbuf, off, len);
			if (n > 0) {
				for (int i = off; i < off + n; ++i) {
					switch (cbuf[i]) {
						case '\n':
							// For the first character of the chunk, the preceding character is
							// lastChar from the previous read.
							int c = (i > off) ? (int) cbuf[i - 1] : lastChar;
							if ('\r' != c) {
								lineNumber++;
							}
							break;
						case '\r':
							lineNumber++;
					}
				}

				lastChar = cbuf[off + n - 1];
			} else if (n == -1) {
				lastChar = -1;
			}

			charCount += Math.max(n, 0);
			return n;
		}
	}

	@Override
	public final java.lang.String readLine() {
		// readLine adds one line but leaves charCount unchanged.
		java.lang.String s = super.readLine();
		if (s != null) {
			lastChar = '\n';
			lineNumber++;
		} else {
			lastChar = -1;
		}

		return s;
	}

	@Override
	public final void close() throws IOException {
		closed = true;
		lastChar = -1;
		super.close();
	}
}
