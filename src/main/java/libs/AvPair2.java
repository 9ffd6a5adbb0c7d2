/*
 * An AvPair whose byte kind picks both its attribute id and how it is written: kind 1 uses
 * MsvAvEOL, every other kind uses MsvAvChannelBindings.
 */
package libs;

public final class AvPair2 extends libs.AvPair {
    public final byte kind;

    public AvPair2(byte b) {
        super(b == 1 ? AvId.MsvAvEOL : AvId.MsvAvChannelBindings);
        this.kind = b;
    }

    @Override // libs.AvPair
    public final void writeTo(libs.PacketWriter packetWriter) {
        switch (this.kind) {
            // Kind 0 writes the attribute id, the byte-array value's length and then its bytes;
            // other kinds write the id and a zero length with no payload.
            case 0:
                packetWriter.writeInt((int) this.attribute.value);
                packetWriter.writeInt(((byte[]) this.value).length);
                packetWriter.writeBytes(((byte[]) this.value).length, (byte[]) this.value);
                return;
            default:
                packetWriter.writeInt((int) this.attribute.value);
                packetWriter.writeInt(0);
                return;
        }
    }
}
