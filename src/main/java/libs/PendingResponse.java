package libs;

/**
 * The answer to one SFTP request, filled in by the session's SftpPacketReader when the response with
 * that request id arrives, or failed for all waiters when the channel breaks.
 */
public final class PendingResponse {
	private StatusResponse response;
	private Throwable error;

	public synchronized boolean isReady() {
		return response != null || error != null;
	}

	public synchronized void deliver(StatusResponse response) {
		this.response = response;
		notifyAll();
	}

	public synchronized void fail(Throwable error) {
		this.error = error;
		notifyAll();
	}

	/** Waits up to timeoutMs for the response; a broken channel or the timeout throws. */
	public synchronized StatusResponse awaitResponse(long timeoutMs) {
		final long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (response == null && error == null) {
				final long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new LibraryException("Timeout expired: " + timeoutMs + " MILLISECONDS");
				}
				wait(left);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new LibraryException(e);
		}
		if (error != null) {
			throw error instanceof LibraryException ? (LibraryException) error
					: new LibraryException(error.getMessage() == null ? error.toString() : error.getMessage());
		}
		return response;
	}
}
