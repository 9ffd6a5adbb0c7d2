package libs;

/**
 * Handles a compounded message by passing on each packet of the chain.
 */
public final class ChainedMessageWriter extends CreditHandler {

    @Override
    public final boolean accepts(Request4 packet)
    {
        // Only packets accepted by the base and followed by another in the chain are handled.
        if (super.accepts(packet))
        {
            Smb2Packet smbPacket = (Smb2Packet) packet;
            return smbPacket.hasSessionId();
        }
        else
        {
            return false;
        }
    }

    @Override
    public final void handleCredit(Smb2Packet packet) throws ProtocolException4
    {
        Smb2Packet unwrap;
        // Delivers each packet of the compound chain in order until unwrap returns null. Missing
        // chain data becomes ProtocolException4.
        do
        {
            ((PacketReceiver) next).receive(packet);
            try
            {
                unwrap = packet.unwrap();
            }
            catch (BufferException e)
            {
                throw new ProtocolException4("Missing compounded message data", e);
            }
            packet = unwrap;
        }
        while (unwrap != null);
    }
}
