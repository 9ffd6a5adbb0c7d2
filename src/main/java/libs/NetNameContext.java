/*
 * SMB2 negotiate context that carries a network name as a null-terminated UTF-16LE string, read
 * into netName and written from it.
 */
package libs;

public final class NetNameContext
        extends CapabilityBase {
    public java.lang.String netName;

    public NetNameContext() {
        super(SmbCapabilityType.SMB2_NETNAME_NEGOTIATE_CONTEXT_ID);
    }

    @Override
    public final void readBody(PacketWriter buffer)
            throws BufferException {
        this.netName = buffer.readNullTerminatedString(Encodings.UTF_16LE);
    }

    @Override
    public final int writeBody(PacketWriter buffer) {
        // netName must be non-null, because the returned length calls netName.length(); for
        // example, "srv" reports 3 * 2 + 2 = 8 bytes.
        buffer.putNullTerminatedString(this.netName, Encodings.UTF_16LE);
        // two bytes per char plus the terminator
        return this.netName.length() * 2 + 2;
    }
}
