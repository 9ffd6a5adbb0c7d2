/*
 * The constructor starts encryption on the session channel when the share capabilities ask for it
 * and the dialect supports it. disconnect sends the request and waits up to the configured session
 * timeout. It then checks the NT status. The registry entry keyed by the channel's session id and
 * this handle's id is released whether the call succeeds or fails.
 */
package libs;

import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds an open tree connection to a share; closing it sends TREE_DISCONNECT.
 */
public final class TreeConnectHandle {
	public final long sessionId;
	public final SessionKey2 share;
	public final ChannelHandle connection;
	public final NegotiatedProtocol session;
	public final ServerConfig timeouts;
	public final ResponseRegistry registry;

	public TreeConnectHandle(long sessionId, SessionKey2 share, ChannelHandle connection, ServerConfig timeouts, ChannelHandle session, ResponseRegistry registry, Set caps) {
		this.sessionId = sessionId;
		this.share = share;
		this.connection = connection;
		// Only the protocol of the session channel is kept. The channel itself is used just to
		// start encryption.
		this.session = session.protocol;
		this.timeouts = timeouts;
		this.registry = registry;
		if (caps.contains(ShareFlags.SMB2_SHAREFLAG_ENCRYPT_DATA)) {
			if (this.session.dialect.supportsEncryption()) {
				session.startEncryption();
			}
		}
	}

	/** Sends TREE_DISCONNECT and releases the tree id in the registry. */
	public final void disconnect() {
		try {
			long id = this.sessionId;
			ResponseRegistry responseRegistry = this.registry;
			ChannelHandle channel = this.connection;
			try {
				// Pairs the channel's session id with this handle's id.
				CancelableFuture response = channel.send(new SessionRequest(this.session.dialect, channel.sessionId, id));
				long timeout = this.timeouts.sessionTimeoutMs;
				Object result;
				try {
					result = response.delegate.get(timeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so callers further up still see the
					// interruption.
					Thread.currentThread().interrupt();
					throw new WrappedException3(e);
				} catch (ExecutionException | TimeoutException e) {
					Exception cause = e;
					// Wraps the failure in WrappedException3 unless it already is one.
					throw cause instanceof WrappedException3 ? (WrappedException3) cause : new WrappedException3(cause);
				}
				ChunkParser treeDisconnectResponse = (ChunkParser) result;
				if (!NtStatus.isSuccess(((PacketHeader) treeDisconnectResponse.getHeader()).status)) {
					throw new NtStatusException((PacketHeader) treeDisconnectResponse.getHeader(), "Error closing connection to " + this.share);
				}
			} finally {
				// Runs in finally, so the registry entry is released on every path, including send
				// or timeout failures.
				responseRegistry.release(new TimeStampValue(channel.sessionId, id));
			}
		} catch (Throwable t) {
			// Rethrows the original throwable unchanged, checked or not, without declaring it.
			throw rethrow(t);
		}
	}

	@Override
	public final String toString() {
		return "TreeConnect[" + this.sessionId + "](" + this.share + ")";
	}

	/**
	 * The cast to T is erased at run time, so t is thrown as is. The return type lets callers
	 * write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
