/*
 * Passes each incoming packet to the next handler unchanged when its message id belongs to a
 * pending request or when it is an oplock break. Unknown responses are logged and forwarded as a
 * ByteArrayPacket rebuilt from their raw bytes.
 */
package libs;

import java.util.concurrent.locks.Lock;

public final class ResponseHandler extends CreditHandler {
    public static final Logger2 LOG = new Logger2(ResponseHandler.class.getSimpleName());

    public final PendingRequests pending;

    public ResponseHandler(PendingRequests pending) {
        this.pending = pending;
    }

    @Override
    public final void handleCredit(Smb2Packet packet) throws ProtocolException4 {
          long messageId = packet.getMessageId();
          Long id = Long.valueOf(messageId);

          PendingRequests pr = this.pending;
          Lock lock = pr.lock.readLock();
          // The read lock is held only for the lookup, so forwarding the packet runs without the
          // lock.
          lock.lock();

          boolean known;
          try {
             known = pr.map.containsKey(id);
          } finally {
             lock.unlock();
          }

          if (known || packet.isOplockBreak()) {
             ((PacketReceiver) this.next).receive(packet);
          } else {
             java.lang.Object[] args = new java.lang.Object[]{"Received response with unknown sequence number << {} >>", messageId};
             LOG.log(args);
             byte[] data = packet.getBytes();
             ((PacketReceiver) this.next).receive(new ByteArrayPacket(data));
          }

    }
}
