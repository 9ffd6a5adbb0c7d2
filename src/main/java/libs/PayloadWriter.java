/*
 * Encodes a tagged value as tag, length, then the raw contents; the class byte is 96 when
 * constructed and 64 otherwise, differing only in the 32 bit.
 */
package libs;

public final class PayloadWriter extends TaggedObject {
    public PayloadWriter(int i2, boolean z, byte[] bArr) {
        super(i2, z, bArr);
    }

    @Override
    public final void writeTo(Wrapper3 wrapper3) {
        wrapper3.writeTag(this.constructed ? 96 : 64, this.tag);
        byte[] bArr = this.contents;
        wrapper3.writeLength(bArr.length);
        wrapper3.writeBytes(bArr);
    }
}
