/*
 * Tree node holding a raw byte array. It shows the bytes as text, compares and hashes them by
 * content, and writes them as one block with code 20.
 */
package libs;

public final class ByteArrayTheme extends Theme implements Named {
    public final byte[] data;

    public ByteArrayTheme(byte[] bArr) {
        this.data = bArr;
    }

    @Override
    public final java.lang.String getName2() {
        return LineSeparators.toText(this.data);
    }

    @Override
    public final boolean isCompatible(Theme asn1Object) {
        // Null or any other node type is never compatible, so only two byte-array nodes with equal
        // content match.
        if (!(asn1Object instanceof ByteArrayTheme)) {
            return false;
        }
        byte[] bArr = ((ByteArrayTheme) asn1Object).data;
        return DeviceInfo.bytesEqual(this.data, bArr);
    }

    @Override
    public final void writeTo(Wrapper3 asn1OutputStream) {
        asn1OutputStream.writeBlock(20, this.data);
    }

    @Override
    public final int hashCode() {
        return DeviceInfo.hashOf(this.data);
    }

    @Override
    public final int getTypeCode() {
        byte[] bArr = this.data;
        // Size is one tag byte, plus the length prefix, plus the content; 5 data bytes give
        // prefix(5) + 1 + 5.
        return ByteSizeUtils.sizeOfLengthPrefix(bArr.length) + 1 + bArr.length;
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }

    @Override
    public final java.lang.String toString() {
        return LineSeparators.toText(this.data);
    }
}
