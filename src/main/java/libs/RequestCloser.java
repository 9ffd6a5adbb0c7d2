package libs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of a file written through the CIFS client: closing it also gives back the
 * file system's request permit that was taken when the file was opened.
 */
public final class RequestCloser extends FilterOutputStream {
	public final SmbFileSystem fileSystem;
	public final Object request;
	public boolean closed;

	public RequestCloser(SmbFileSystem fileSystem, Object request, OutputStream out) {
		super(out);
		this.fileSystem = fileSystem;
		this.request = request;
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public final void close() throws IOException {
		if (closed)
			return;
		closed = true;
		try {
			super.close();
		} finally {
			fileSystem.semaphore.release(1);
		}
	}
}
