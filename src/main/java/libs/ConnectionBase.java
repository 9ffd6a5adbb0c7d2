/*
 * Base for a connection tied to one tree-connect handle, whose channel carries every request. The
 * constructor copies ids, the dialect and size and time limits from the handle, its negotiated
 * protocol and its server settings. execute sends a request and returns a future, insert checks
 * the input size first, and awaitResult blocks on a future and checks the reply status.
 * executeChecked joins sending and waiting, and flush uses it. The closed flag is shared by close
 * and execute, so no new request is sent once the connection is closed.
 */
package libs;

import java.io.Closeable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ConnectionBase implements Closeable {

	public static final KdfParams ZERO_KEY = new KdfParams(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1}, new byte[]{-1, -1, -1, -1, -1, -1, -1, -1}, (byte) 1);

	public static final RecycleHelper TYPE_TEN = new RecycleHelper((byte) 10);
	/** QUERY_DIRECTORY ends well with success, STATUS_NO_MORE_FILES or STATUS_NO_SUCH_FILE. */
	public static final StringTransform TYPE_ELEVEN = status -> status == 0L || status == 0x80000006L || status == 0xC000000FL;
	public static final RecycleHelper TYPE_TWELVE = new RecycleHelper((byte) 12);
	public static final RecycleHelper TYPE_THIRTEEN = new RecycleHelper((byte) 13);

	public final SessionKey2 client;
	public final TreeConnectHandle session;
	public final ChannelHandle channel;

	public final int maxPageSize;
	public final int maxWriteSize;
	public final int maxInputSize;

	public final long sessionId, connectionId;
	public final long timeoutMillis, flushInterval, keepAliveMillis;

	public final Dialect codec;
	/**
	 * Set only by close; execute reads it to refuse requests after closing.
	 */
	public final AtomicBoolean closed = new AtomicBoolean(false);

	public ConnectionBase(SessionKey2 config, TreeConnectHandle session) {
		this.client = config;
		this.session = session;
		this.channel = session.connection;
		this.codec = session.session.dialect;

		ServerConfig server = session.timeouts;
		NegotiatedProtocol opt = session.session;

		// Each limit is the smaller of the local buffer size and the negotiated size, e.g.
		// bufferSize 65536 and pageSize 1048576 give maxPageSize 65536.
		this.maxPageSize = Math.min(server.bufferSize, opt.pageSize);
		this.timeoutMillis = server.readTimeoutMs;
		this.maxWriteSize = Math.min(server.bufferSize, opt.writeSize);
		this.flushInterval = server.writeTimeoutMs;
		this.maxInputSize = Math.min(server.bufferSize, opt.inputSize);
		this.keepAliveMillis = server.sessionTimeoutMs;

		// sessionId is read from the channel and connectionId from the handle's sessionId field;
		// insert and flush pass them to requests in that order.
		this.sessionId = channel.sessionId;
		this.connectionId = session.sessionId;
	}

	@Override
	public final void close() {
		// getAndSet lets only the first call disconnect, so repeated or concurrent closes
		// disconnect once.
		if (closed.getAndSet(true))
			return;
		session.disconnect();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		ConnectionBase other = ((ConnectionBase) obj);
		// Equality depends only on the client config, matching hashCode below.
		return client.equals(other.client);
	}

	@Override
	public final int hashCode() {
		return 31 + client.hashCode();
	}

	public final CancelableFuture execute(ChunkParser req) {
		// Requests are refused after close, and protocol errors from send are rethrown unchecked
		// as WrappedException3.
		if (closed.get())
			throw new WrappedException3(getClass().getSimpleName() + " has already been closed");

		try {
			return channel.send(req);
		} catch (ProtocolException4 ex) {
			throw new WrappedException3(ex);
		}
	}

	public final CancelableFuture insert(KdfParams key, long flags, ByteSource input) {
		// The size is the input's current position, i.e. how far it has been filled.
		int length = input.getPosition();

		// E.g. position 70000 with maxInputSize 65536 throws here, before any request is built or
		// sent.
		if (length > maxInputSize)
			throw new WrappedException3("Input data size exceeds maximum allowed by server: " + input.getPosition() + " > " + maxInputSize);

		long id = this.sessionId, session = this.connectionId;
		Dialect srf = this.codec;

		return execute(new InsertRequest(srf, id, session, flags, key, input, maxInputSize));
	}

	public final void flush(KdfParams key) {
		// Blocks up to flushInterval, taken from the server's write timeout, and accepts the
		// status codes that StringTransform.DEFAULT allows.
		executeChecked(new FlushRequest(sessionId, connectionId, key, codec), "Flush", key, StringTransform.DEFAULT, flushInterval);
	}

	// A non-positive interval waits without a timeout.
	public static ChunkParser awaitResult(CancelableFuture future, String operation, Object subject, StringTransform validator, long interval) {
		ChunkParser packet;
		try {
			if (interval > 0) {
				Object result;
				try {
					result = future.delegate.get(interval, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before wrapping, so callers further up can still
					// see the interrupt.
					Thread.currentThread().interrupt();
					throw new ProtocolException4(e);
				} catch (ExecutionException | TimeoutException e) {
					Exception cause = e;
					throw cause instanceof ProtocolException4 ? (ProtocolException4) cause : new ProtocolException4(cause);
				}
				packet = (ChunkParser) result;
			} else {
				Object result;
				try {
					result = future.delegate.get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new ProtocolException4(e);
				} catch (ExecutionException e) {
					throw new ProtocolException4(e);
				}
				packet = (ChunkParser) result;
			}
		} catch (ProtocolException4 ex) {
			// Every failure while waiting reaches the caller as the unchecked WrappedException3.
			throw new WrappedException3(ex);
		}

		// The status in the reply header must pass the validator, or NtStatusException is thrown
		// with a message such as "Flush failed for " plus the subject.
		if (!validator.accepts(((PacketHeader) packet.getHeader()).status)) {
			throw new NtStatusException((PacketHeader) packet.getHeader(), operation + " failed for " + subject);
		}

		return packet;
	}

	public final ChunkParser executeChecked(ChunkParser packet, String action, Object subject, StringTransform validator, long l) {
		// Sends the packet, then blocks for its reply under the given interval and validator.
		return awaitResult(execute(packet), action, subject, validator, l);
	}
}
