package libs;

/** The header of a received packet, read from the start of the packet's buffer. */
public abstract class RequestTarget {
    /** Reads this header from the buffer's read position, leaving it at the first byte after. */
    public abstract void bind(PacketWriter buffer);
}
