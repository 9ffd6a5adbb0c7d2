/*
 * Wraps a byte stream as a character Reader that decodes with a named charset; read and close both
 * go to one InputStreamReader while holding this object's lock.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

final public class CharsetStreamReader extends Reader {
	public final InputStream stream;
	public InputStreamReader reader;

	/**
	 * The InputStreamReader constructor throws UnsupportedEncodingException here if the charset
	 * name is not supported.
	 */
	public CharsetStreamReader(InputStream input, String charsetName) throws UnsupportedEncodingException {
		 this.stream = input;
		 this.reader = new InputStreamReader(stream, charsetName);
	}

	@Override
	public final void close() throws IOException {
		synchronized (this) {
			reader.close();
		}
	}

	@Override
	public final int read(char[] buffer, int offset, int length) throws IOException {
		synchronized (this) {
			return reader.read(buffer, offset, length);
		}
	}
}
