package libs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a WebResourceResponse served from a file entry: the source is closed as soon as
 * it is read to the end, and closing it never throws into the WebView's loader thread.
 */
public final class ResponseStream extends FilterInputStream {
	public boolean closed;

	public ResponseStream(InputStream source) {
		super(source);
	}

	@Override
	public int read() throws IOException {
		int b = closed ? -1 : super.read();
		if (b < 0) {
			close();
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int n = closed ? -1 : super.read(buffer, offset, length);
		if (n < 0) {
			close();
		}
		return n;
	}

	@Override
	public void close() {
		if (!closed) {
			closed = true;
			IoUtils.closeQuietly(in);
		}
	}
}
