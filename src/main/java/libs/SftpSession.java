package libs;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The SFTP protocol engine of one "sftp" subsystem channel: numbers the requests, writes them as
 * length-prefixed packets and matches the responses through its SftpPacketReader.
 */
public final class SftpSession implements Closeable {
	public final SessionChannel settings;
	public final OutputStream out;
	public final SftpPacketReader reader;
	public final Deadline loggerFactory;
	public final Logger2 log;
	public final Map<String, String> extensions = new HashMap<>();
	public volatile int protocolVersion;
	/** Milliseconds a request waits for its response. */
	public int timeout = 30_000;
	private long lastId;

	public SftpSession(SshClient ssh) throws IOException {
		settings = ssh.openChannel();
		try {
			settings.startSubsystem("sftp");
			out = settings.getOutputStream();
			reader = new SftpPacketReader(this, settings.reader);
			loggerFactory = ssh.config.loggerFactory;
			log = loggerFactory.getLogger(SftpSession.class);
		} catch (Throwable e) {
			try {
				settings.close();
			} catch (Exception suppressed) {
				e.addSuppressed(suppressed);
			}
			throw e;
		}
	}

	/** The path of a NAME response with exactly one entry. */
	public static String readResponseString(StatusResponse response, Charset charset) {
		response.ensurePacketIs(SftpCommand.NAME);
		try {
			if (response.readLong() == 1) {
				return response.readString(charset);
			}
		} catch (TypedStringHolder e) {
			throw new LibraryException(e);
		}
		throw new LibraryException("Unexpected data in " + SftpCommand.NAME + " packet");
	}

	public synchronized RequestWrapper createRequest(SftpCommand command) {
		lastId = (lastId + 1) & 0xffffffffL;
		return new RequestWrapper(command, lastId);
	}

	/** Writes one packet: its length, then its bytes. */
	public synchronized void transmit(TagMapCodec packet) {
		final int len = packet.available();
		try {
			out.write(new byte[] {(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
			out.write(packet.data, packet.offset, len);
			out.flush();
		} catch (IOException e) {
			throw new LibraryException(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	/** Sends the request; its response arrives in the returned PendingResponse. */
	public PendingResponse send(RequestWrapper request) {
		final PendingResponse response = reader.expect(request.requestId);
		log.debug("Sending {}", request);
		transmit(request);
		return response;
	}

	public StatusResponse sendRequest(RequestWrapper request) {
		return send(request).awaitResponse(timeout);
	}

	@Override
	public void close() throws TransportException {
		reader.interrupt();
		settings.close();
	}
}
