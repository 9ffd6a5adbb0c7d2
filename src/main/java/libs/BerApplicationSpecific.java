package libs;

/**
 * An ASN.1 APPLICATION-class value in BER form: always constructed and written with an
 * indefinite length (0x80, the contents, then two zero octets). PayloadWriter is the DER form.
 */
public final class BerApplicationSpecific extends TaggedObject {
    public BerApplicationSpecific(int tag, byte[] contents) {
        super(tag, true, contents);
    }

    @Override
    public final void writeTo(Wrapper3 out) {
        // 96 is the application class (0x40) with the constructed bit (0x20).
        out.writeTag(96, this.tag);
        out.writeByte(0x80);
        out.writeBytes(this.contents);
        out.writeByte(0);
        out.writeByte(0);
    }
}
