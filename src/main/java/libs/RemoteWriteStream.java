package libs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;

/**
 * Writes a remote SFTP file from offset on. Up to maxUnconfirmed WRITE requests are in flight
 * before the oldest answer is awaited; flush waits for all of them, close also closes the handle.
 */
public final class RemoteWriteStream extends OutputStream {
	public final int maxUnconfirmed;
	public final RemoteHandle handle;
	public final ArrayDeque<PendingResponse> unconfirmed = new ArrayDeque<>();
	public long offset;
	private final int chunkSize;
	private boolean closed;

	public RemoteWriteStream(int maxUnconfirmed, long offset, RemoteHandle handle) {
		this.maxUnconfirmed = maxUnconfirmed;
		this.offset = offset;
		this.handle = handle;
		// Room for the packet header, the request id, the handle and the offset.
		this.chunkSize = Math.max(1024, handle.session.settings.maxPacket - 64 - handle.handle.length);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] data, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Stream closed");
		}
		while (len > 0) {
			final int n = Math.min(len, chunkSize);
			unconfirmed.add(handle.write(offset, data, off, n));
			offset += n;
			off += n;
			len -= n;
			if (unconfirmed.size() > maxUnconfirmed) {
				confirm();
			}
		}
	}

	private void confirm() {
		unconfirmed.remove().awaitResponse(handle.session.timeout).ensureStatusOk();
	}

	@Override
	public void flush() {
		while (!unconfirmed.isEmpty()) {
			confirm();
		}
	}

	@Override
	public void close() {
		if (!closed) {
			closed = true;
			try {
				flush();
			} finally {
				handle.close();
			}
		}
	}
}
