/*
 * Handles ready selection keys; the type set at construction picks accept (0), connect (1) or
 * transfer (any other value), and describe returns the matching label. Accept passes the key to
 * its attached TransferHandler and cancels it when that returns true. Connect calls the attached
 * handler once and cancels the key. Transfer clears the key's interest set and submits a
 * SelectionTask through the attached channel.
 */
package libs;

import java.nio.channels.SelectionKey;
import java.util.ArrayList;

public final class SshdKeyTask {
	public final byte type;
	public final SshdOwner owner;

	public SshdKeyTask(SshdOwner owner, byte type) {
		this.type = type;

		this.owner = owner;
	}

	public final String describe() {
		String label;
		switch (this.type) {
			case 0:
				NetInfo listener = this.owner.host;
				// getClass only throws a NullPointerException if owner.host is null.
				listener.getClass();

				label = "SSHD-ACCEPT";
				break;

			case 1:

				listener = this.owner.host;
				listener.getClass();

				label = "SSHD-CONNECT";
				break;

			default:

				listener = this.owner.host;
				listener.getClass();

				label = "SSHD-TRANSFER";
				break;
		}

		return label;
	}

	public final void handleKey(SelectionKey selectionKey) {
		switch (this.type) {
			case 0:
				NetInfo listener = this.owner.host;
				final TransferHandler raw = (TransferHandler) selectionKey.attachment();

				// Buffer counts are logged only when LimbOps.isLoggable(6) is true.
				if (LimbOps.isLoggable(6))
					LimbOps.log(String.valueOf(listener.getCache().directCount) + " direct buffers allocated, "
									+ ((ArrayList<?>) listener.getCache().freeList).size() + " free");

				// A true result from process ends this key's registration.
				if (raw.process(selectionKey, raw.state)) {
					selectionKey.cancel();
				}

				return;

			case 1: {
				((ConnectHandler) selectionKey.attachment()).onConnect();
				// A connect key is cancelled after its single callback.
				selectionKey.cancel();
				return;
			}

			default:

				select(selectionKey);
				return;
		}
	}

	private void select(SelectionKey selectionKey) {
		SessionChannel channel = (SessionChannel) selectionKey.attachment();
		// Invalid keys are skipped; interest is cleared first, so the selector will not select
		// this key again until its interest ops are set again.
		if (selectionKey.isValid()) {
			selectionKey.interestOps(0);

			if (LimbOps.isLoggable(6))
				LimbOps.log(StringBuilders.joinParts("Processing ", channel.getName(), selectionKey.isReadable() ? " READ" : "",
								selectionKey.isWritable() ? " WRITE" : ""));

			channel.submit(new SelectionTask(channel.getSession(), selectionKey, channel));
		}

	}
}
