/*
 * Block whose written form starts with the pad-bits count as one byte, followed by the data, and
 * is sent with code 3.
 */
package libs;

public final class PrefixedBytePacket extends Validity {
    public PrefixedBytePacket(int i, byte[] bArr) {
        super(bArr, i);
    }

    @Override
    public final void writeTo(Wrapper3 asn1OutputStream) {
        byte[] bArr = this.data;
        byte[] bArr2 = new byte[bArr.length + 1];
        bArr2[0] = (byte) this.padBits;
        java.lang.System.arraycopy(bArr, 0, bArr2, 1, bArr.length);
        asn1OutputStream.writeBlock(3, bArr2);
    }

    @Override
    public final int getTypeCode() {
        byte[] bArr = this.data;
        // Size is the length prefix, plus one tag byte, plus the data and its extra pad byte; 4
        // data bytes give prefix(5) + 1 + 5.
        return ByteSizeUtils.sizeOfLengthPrefix(bArr.length + 1) + 1 + bArr.length + 1;
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
