/*
 * Handles credits granted by the server in SMB2 packets. The header's creditRequest count is
 * released as permits on the session's credit semaphore and logged with the new total. The packet
 * is then passed on to the next handler.
 */
package libs;

import java.util.concurrent.Semaphore;

public final class CreditGrantHandler extends CreditHandler {

    public static final Logger2 LOG = new Logger2(CreditGrantHandler.class.getSimpleName());
    public final Context3 session;

    public CreditGrantHandler(Context3 session) {
        this.session = session;
    }

    @Override
    public final void handleCredit(Smb2Packet smb2Packet) throws ProtocolException4 {
        int granted = ((PacketHeader) smb2Packet.getHeader()).creditRequest;

        Context3 session = this.session;
        // Permits are released before the packet is forwarded, so senders waiting for credits can
        // go on at once; a grant of zero adds nothing.
        session.credits.release(granted);
        Object[] obj = {"Server granted us {} credits for {}, now available: {} credits", ((PacketHeader) smb2Packet.getHeader()).creditRequest, smb2Packet, session.credits.availablePermits()};
        LOG.debug(obj);

        ((PacketReceiver) next).receive(smb2Packet);
    }
}
