package libs;

/**
 * A literal data packet (tag 11) as PacketObjectReader hands it out: body.request is the data.
 */
public final class LiteralPacket {
    public final TaggedByteBlock body;

    public LiteralPacket(TaggedByteBlock body) {
        this.body = body;
    }
}
