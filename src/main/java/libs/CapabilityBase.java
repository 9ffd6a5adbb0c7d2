package libs;

/**
 * An SMB 3.1.1 negotiate context: a 16-bit type, a 16-bit data length, four reserved bytes, then
 * the data, which each subclass reads and writes.
 */
public abstract class CapabilityBase {
    public final SmbCapabilityType type;

    public CapabilityBase(SmbCapabilityType type) {
        this.type = type;
    }

    /** Reads the context's data. */
    public abstract void readBody(PacketWriter packet);

    /** Writes the context's data and returns its length in bytes. */
    public abstract int writeBody(PacketWriter packet);

    /**
     * Reads one context at the buffer's read position and moves past it and the padding that
     * aligns the next one to eight bytes. A context of a type this code has no class for is
     * skipped and read as null.
     */
    public static CapabilityBase read(PacketWriter packet) {
        int typeValue = packet.reader.readUInt16(packet);
        int dataLength = packet.reader.readUInt16(packet);
        packet.skip(4);
        int end = packet.readPosition + dataLength;
        CapabilityBase context = null;
        if (typeValue == SmbCapabilityType.SMB2_ENCRYPTION_CAPABILITIES.value) {
            context = new EncryptionCapabilities();
        } else if (typeValue == SmbCapabilityType.SMB2_NETNAME_NEGOTIATE_CONTEXT_ID.value) {
            context = new NetNameContext();
        }
        if (context != null) {
            context.readBody(packet);
        }
        int padding = (8 - end % 8) % 8;
        packet.readPosition = Math.min(end + padding, packet.writePosition);
        return context;
    }
}
