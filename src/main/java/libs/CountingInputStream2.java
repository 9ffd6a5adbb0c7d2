package libs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Counts bytes handed to the caller. Once the thread that built the stream is interrupted, every
 * read closes the stream and reports end of stream.
 */
public class CountingInputStream2 extends CallbackInputStream {
	public final Thread ownerThread;
	public long totalRead;
	public CloseHandle closeHandle;
	public volatile boolean closed2;
	/** What a download response told of its body: the media type without parameters, charset, file name and time. */
	public String mimeType;
	public String charsetName;
	public String fileName;
	public long lastModified;
	/** Ties the stream to the operation that opened it. */
	public ResponseCloser handler;

	public CountingInputStream2(InputStream source) {
		super(source);
		this.ownerThread = Thread.currentThread();
	}

	@Override
	public final void close() {
		// closed2 makes close run once, so closeHandle is released at most once.
		if (!closed2) {
			closed2 = true;
			// Errors from the parent close are swallowed so the source close and handle release
			// still run.
			try {
				super.close();
			} catch (Throwable e) {
			}
			IoUtils.closeQuietly(stream);
			if (closeHandle != null) {
				closeHandle.owner.release(closeHandle.target);
			}
		}
	}

	@Override
	public final boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public final int read() throws IOException {
		int ch = stream.read();
		// The check follows the read, so bytes just read are dropped uncounted when interrupted.
		if (ThreadUtils.isInterrupted(ownerThread)) {
			close();
			return -1;
		}
		if (ch == -1)
			return -1;
		++totalRead;
		return ch;
	}

	@Override
	public final long skip(long toSkip) throws IOException {
		long remaining = toSkip;
		while (remaining > 0) {
			long skipped = stream.skip(remaining);
			if (skipped == 0) {
				// the stream would not skip, so consume a single byte instead
				if (read() < 0)
					break;
				skipped = 1;
			}
			remaining -= skipped;
		}
		// Less than toSkip only when end of stream was reached first.
		return toSkip - remaining;
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		int readLen = stream.read(b, off, len);
		if (ThreadUtils.isInterrupted(ownerThread)) {
			close();
			return -1;
		}
		if (readLen <= 0)
			return readLen;
		totalRead += readLen;
		return readLen;
	}

}
