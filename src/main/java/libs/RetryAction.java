package libs;

/**
 * The flow-control window of an SSH channel (RFC 4254 section 5.2): how many data bytes may still
 * be sent, and the largest packet.
 */
public class RetryAction {
	public final Object lock = new Object();
	public final Logger2 log;
	public final int maxPacketSize;
	public long size;

	public RetryAction(long initialSize, int maxPacketSize, Deadline loggerFactory) {
		this.size = initialSize;
		this.maxPacketSize = maxPacketSize;
		this.log = loggerFactory.getLogger(getClass());
	}

	/** Uses up count bytes of the window. */
	public void handleTick(long count) throws TransferException {
		synchronized (lock) {
			size -= count;
			if (size < 0) {
				throw new TransferException("Window consumed to below 0");
			}
		}
	}
}
