package libs;

/**
 * A stage of the received-packet chain: it handles the packets it accepts and hands every other
 * one to the next stage.
 */
public abstract class PacketHandler implements PacketReceiver {
    public final byte kind;
    public PacketReceiver next;

    public PacketHandler(byte kind) {
        this.kind = kind;
    }

    public abstract boolean accepts(Request4 packet);

    public abstract void dispatch(Request4 packet) throws ProtocolException4;

    @Override
    public final void receive(Request4 packet) throws ProtocolException4 {
        if (accepts(packet)) {
            dispatch(packet);
        } else if (this.next != null) {
            this.next.receive(packet);
        } else {
            throw new ProtocolException4("No handler for " + packet);
        }
    }
}
