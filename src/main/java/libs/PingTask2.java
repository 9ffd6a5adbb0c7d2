/*
 * Runs work for an SshConnection, with the byte code chosen at construction selecting the work.
 * Code 0 queues a PongWaiter, sends a ping global request through the transport, waits for the
 * reply and disconnects the client if none came. Any other code checks the client's listener list.
 */
package libs;

import java.util.Iterator;

public final class PingTask2 implements Runnable {
	public final SshConnection owner;
	public final byte task;

	public PingTask2(SshConnection owner, byte task) {
		this.task = task;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (this.task) {
			case 0:
				SshConnection cn = this.owner;
				PongWaiter waiter = new PongWaiter();
				if (LimbOps.isEnabled(5)) {
					LimbOps.debug(StringHelper.concat("Sending SSH_MSG_GLOBAL_REQUEST request=pong@sshtools.com wantReply=", java.lang.String.valueOf(true)));
				}
				cn.pendingPongs.addLast(waiter);
				cn.transport.Map(new PingRequest(waiter));
				synchronized (waiter) {
					// Checking answered under the waiter's lock skips the wait when the reply
					// already arrived, and an interrupt only ends the wait early.
					if (!waiter.answered) {
						try {
							// Waits up to ten seconds for the reply
							waiter.wait(10000L);
						} catch (InterruptedException e) {
						}
					}
				}
				// If there is still no answer after the ten-second wait or an interrupt, the peer
				// is reported as unresponsive and the connection is dropped.
				if (!waiter.answered) {
					if (LimbOps.isEnabled(4)) {
						LimbOps.info("Remote node is unresponsive");
					}
					cn.client.Bot.disconnect();
					return;
				}
				return;
			default:
				Iterator iterator = this.owner.client.Top.listeners.iterator();
				// Any element present fails its type cast
				if (iterator.hasNext()) {
					iterator.next().getClass();
					throw new ClassCastException();
				}
				return;
		}
	}
}
