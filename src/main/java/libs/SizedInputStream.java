package libs;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of a remote file that knows the file's size, starts at a byte offset of it, and runs
 * an extra close step (giving back a connection permit) after the wrapped stream is closed.
 */
public final class SizedInputStream extends FilterInputStream {
	public final long size;
	public final long offset;
	public final Closeable onClose;

	public SizedInputStream(InputStream in, long size, Closeable onClose, long offset) {
		super(in);
		this.size = size;
		this.onClose = onClose;
		this.offset = offset;
	}

	@Override
	public final void close() throws IOException {
		try {
			super.close();
		} finally {
			if (onClose != null)
				onClose.close();
		}
	}
}
