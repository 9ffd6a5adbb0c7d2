/*
 * Collects scan work from a directory listing: directories go into the shared queue for later
 * walking and files go straight to the scan sink.
 */
package libs;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QueueingListener extends TypeProbe {
	public final AddTask sink;
	public final AtomicBoolean flag;
	public final Queue queue;

	public QueueingListener(final AddTask sink, final AtomicBoolean flag, final Queue queue) {
		super();
		this.sink = sink;
		this.flag = flag;
		this.queue = queue;
	}

	@Override
	public final boolean isVpType(final FileEntry7 rp) {
		// Marks through the shared flag that at least one entry was seen.
		if (!this.flag.get()) {
			this.flag.set(true);
		}
		if (rp.isDirectory()) {
			this.queue.add(rp);
		} else {
			this.sink.scanFile(rp, rp.getScanPath());
		}
		// Returns false for every entry.
		return false;
	}
}
