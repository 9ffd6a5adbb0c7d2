package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the SFTP packets (a 32-bit length, then the payload) of a session's channel. After the
 * handshake it runs as a thread that hands each response to the PendingResponse of its request
 * id; when the channel fails, every pending request fails with it.
 */
public final class SftpPacketReader extends Thread {
	public final InputStream in;
	public final SftpSession session;
	public final Map<Long, PendingResponse> pending = new ConcurrentHashMap<>();
	private volatile Throwable failure;

	public SftpPacketReader(SftpSession session, InputStream in) {
		this.session = session;
		this.in = in;
		setName("sftp reader");
		setDaemon(true);
	}

	private void readFully(byte[] b, int len) throws IOException {
		int n = 0;
		while (n < len) {
			final int r = in.read(b, n, len - n);
			if (r < 0) {
				throw new EOFException("connection is closed");
			}
			n += r;
		}
	}

	public TagMapCodec readPacket() throws IOException {
		final byte[] head = new byte[4];
		readFully(head, 4);
		final long len = ((head[0] & 0xffL) << 24) | ((head[1] & 0xffL) << 16) | ((head[2] & 0xffL) << 8)
				| (head[3] & 0xffL);
		if (len > 256 * 1024 * 1024) {
			throw new LibraryException("Indicated packet length " + len + " too large");
		}
		final byte[] body = new byte[(int) len];
		readFully(body, body.length);
		return new TagMapCodec(new ProtoBuffer(body, 0, body.length));
	}

	/** Registers a request id before its request is sent. */
	public PendingResponse expect(long id) {
		final PendingResponse response = new PendingResponse();
		if (failure != null) {
			response.fail(failure);
		} else {
			pending.put(id, response);
			if (failure != null && pending.remove(id) != null) {
				response.fail(failure);
			}
		}
		return response;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				final StatusResponse response = new StatusResponse(readPacket(), session.protocolVersion);
				final PendingResponse waiting = pending.remove(response.maxSize);
				if (waiting == null) {
					throw new LibraryException("Received " + response.packetType + " response for request-id "
							+ response.maxSize + ", no such request was made");
				}
				waiting.deliver(response);
			}
		} catch (Throwable e) {
			failure = e;
			for (final PendingResponse waiting : pending.values()) {
				waiting.fail(e);
			}
			pending.clear();
		}
	}
}
