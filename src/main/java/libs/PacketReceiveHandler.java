/*
 * Step in a handler chain that looks up each received packet's pending request by message id and
 * logs the time since it was sent. A packet marked async-pending only records its async id on that
 * request and goes no further. Any other packet is passed on to the next handler as a
 * PacketReceiver.
 */
package libs;

/**
 * Logs the receipt of a packet that was sent before.
 */
public final class PacketReceiveHandler extends CreditHandler {
    public static final Logger2 log = new Logger2(PacketReceiveHandler.class.getSimpleName());

    public final PendingRequests pendingRequests;


    /**
     * @param pendingRequests
     *            the currently pending requests
     */
    public PacketReceiveHandler(final PendingRequests pendingRequests) {
        this.pendingRequests = pendingRequests;
    }

    @Override
    public final void handleCredit(final Smb2Packet packet) throws ProtocolException4 {
        final Long messageId = ((PacketHeader) packet.getHeader()).messageId;
        final PendingRequest req = this.pendingRequests.get(messageId);

        // The elapsed time is the current time minus the request's send time, in milliseconds.
        log.debug(new java.lang.Object[] {"Send/Recv of packet {} took << {} ms >>", packet, (java.lang.System.currentTimeMillis() - req.sendTime.getTime())});

        if (packet.isAsyncPending()) {
            log.info("Received ASYNC packet {} with AsyncId << {} >>", packet, ((PacketHeader) packet.getHeader()).asyncId);
            // Storing the async id on the request keeps the request pending for a later response.
            req.asyncId = ((PacketHeader) packet.getHeader()).asyncId;
        }

        else {
            ((PacketReceiver) this.next).receive(packet);
        }
    }
}
