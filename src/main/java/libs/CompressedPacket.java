package libs;

/**
 * A compressed data packet as PacketObjectReader hands it out; body holds its algorithm and data.
 */
public final class CompressedPacket {
    public final PacketBody body;

    public CompressedPacket(PacketBody body) {
        this.body = body;
    }
}
