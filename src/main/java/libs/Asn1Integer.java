package libs;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER (tag 2), kept as its two's-complement content bytes.
 */
public class Asn1Integer extends Theme {
    public final byte[] bytes;

    public Asn1Integer(long value) {
        this(BigInteger.valueOf(value));
    }

    public Asn1Integer(BigInteger value) {
        this.bytes = value.toByteArray();
    }

    public Asn1Integer(byte[] contents) {
        if (contents.length == 0) {
            throw new IllegalArgumentException("malformed integer");
        }
        this.bytes = contents.clone();
    }

    /** The value as an Asn1Integer: an Asn1Integer as it is, or the DER encoding of an INTEGER. */
    public static Asn1Integer getInstance(Object obj) {
        if (obj == null || obj instanceof Asn1Integer) {
            return (Asn1Integer) obj;
        }
        if (obj instanceof byte[]) {
            byte[] der = (byte[]) obj;
            if (der.length < 3 || der[0] != 2) {
                throw new IllegalArgumentException("not an encoded INTEGER");
            }
            int len = der[1] & 0xFF;
            int off = 2;
            if (len > 0x7F) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n; ++i) {
                    len = (len << 8) | (der[off++] & 0xFF);
                }
            }
            byte[] contents = new byte[len];
            System.arraycopy(der, off, contents, 0, len);
            return new Asn1Integer(contents);
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /** The INTEGER of a value: as getInstance, or the one inside a tag. */
    public static Asn1Integer from(Object obj) {
        if (obj instanceof Height) {
            return getInstance(((Height) obj).getObject());
        }
        return getInstance(obj);
    }

    public BigInteger getValue() {
        return new BigInteger(bytes);
    }

    @Override
    public boolean isCompatible(Theme other) {
        return other instanceof Asn1Integer && java.util.Arrays.equals(bytes, ((Asn1Integer) other).bytes);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(2, bytes);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(bytes);
    }

    @Override
    public int getTypeCode() {
        return 1 + ByteSizeUtils.sizeOfLengthPrefix(bytes.length) + bytes.length;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public String toString() {
        return getValue().toString();
    }
}
