package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Writer that encodes to a stream in the named charset; the charset can be changed between
 * writes (the text written so far is flushed first). An unknown name fails at once.
 */
public final class CharsetStreamWriter extends Writer {
	public final OutputStream stream;
	public OutputStreamWriter writer;

	public CharsetStreamWriter(OutputStream output, String charsetName) throws UnsupportedEncodingException {
		this.stream = output;
		this.writer = new OutputStreamWriter(output, charsetName);
	}

	public final void setCharset(String charsetName) throws UnsupportedEncodingException {
		OutputStreamWriter next = new OutputStreamWriter(stream, charsetName);
		synchronized (this) {
			try {
				writer.flush();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			writer = next;
		}
	}

	@Override
	public final void write(char[] buffer, int offset, int length) throws IOException {
		synchronized (this) {
			writer.write(buffer, offset, length);
		}
	}

	@Override
	public final void flush() throws IOException {
		synchronized (this) {
			writer.flush();
		}
	}

	@Override
	public final void close() throws IOException {
		synchronized (this) {
			writer.close();
		}
	}
}
