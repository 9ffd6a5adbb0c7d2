/*
 * AV pair with id MsvAvTimestamp that encodes as its id, a length of 8, then the SmbFileTime
 * value.
 */
package libs;

public final class TimestampAvPair extends AvPair {
    public TimestampAvPair() {
        super(AvId.MsvAvTimestamp);
    }

    @Override
    public final void writeTo(PacketWriter out) {
        out.putUInt16((int)(long)this.attribute.value);
        // the timestamp value is 8 bytes long
        out.putUInt16(8);
        // value must be an SmbFileTime, or the cast fails.
        SmbFileTime.write((SmbFileTime)value, out);
    }
}
