package libs;

import java.math.BigInteger;

/**
 * Walks DER data such as a signature's SEQUENCE { INTEGER r, INTEGER s }: readHeader reads a tag
 * byte, skipLength a length, readInteger a length and that many bytes as a signed integer. The
 * kind is 2 for signatures.
 */
public final class DerSignature {
    public final byte kind;
    public final byte[] data;
    public int position;

    public DerSignature(byte kind, byte[] data) {
        this.kind = kind;
        this.data = data;
    }

    public int readHeader() {
        return this.data[this.position++] & 0xff;
    }

    /** A short length (below 0x80) or 0x80 + n followed by n length bytes. */
    public int readLength() {
        int first = this.data[this.position++] & 0xff;
        if (first < 0x80) {
            return first;
        }
        int length = 0;
        for (int i = 0; i < (first & 0x7f); i++) {
            length = length << 8 | this.data[this.position++] & 0xff;
        }
        return length;
    }

    public void skipLength() {
        readLength();
    }

    public BigInteger readInteger() {
        int length = readLength();
        byte[] value = new byte[length];
        System.arraycopy(this.data, this.position, value, 0, length);
        this.position += length;
        return new BigInteger(value);
    }
}
