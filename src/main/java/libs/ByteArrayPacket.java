/*
 * Request4 subtype that pairs a byte payload with a new PacketHeader or wraps a RequestTarget.
 */
package libs;

public final class ByteArrayPacket extends Request4 {
    public ByteArrayPacket(int bufferSize, byte[] data) {
        super(new PacketHeader(), data);
    }

    public ByteArrayPacket(RequestTarget exclusiveChat) {
        super(exclusiveChat);
    }

    public ByteArrayPacket(byte[] data) {
        this(0, data);
    }
}
