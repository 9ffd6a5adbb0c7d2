/*
 * Chooses a priority and a way to serialise a packet from one kind byte. Kind 0 writes a
 * NameRequest through MessageCodecRegistry, kind 2 writes the single byte 1, and kind 1 or any
 * other value throws ClassCastException.
 */
package libs;

public final class ByteVariant implements PacketDispatcher {
    public final byte kind;

    public ByteVariant(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int getPriority() {
        // The mapping is 0 to 10, 1 to 11, 2 to 13, and anything else to 20.
        switch (kind) {
            case 0:
                return 10;
            case 1:
                return 11;
            case 2:
                return 13;
            default:
                return 20;
        }
    }

    @Override
    public final void dispatch(Object packet, PacketWriter writer) {
        switch (kind) {
            case 0:
                // The cast throws ClassCastException when a kind-0 packet is not a NameRequest.
                MessageCodecRegistry.writeRequest((NameRequest) packet, writer);
                return;
            case 1:
                throw new ClassCastException();
            // The cast still rejects any packet that is not a ByteRecord. Only the single byte 1
            // is written.
            case 2:
                final ByteRecord request2 = (ByteRecord) packet;
                writer.writeByte((byte) 1);
                return;
            default:
                throw new ClassCastException();
        }
    }
}
