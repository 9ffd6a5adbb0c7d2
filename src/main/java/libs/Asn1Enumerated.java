/*
 * Holds an ASN.1 ENUMERATED value as its raw content octets and plugs it into the Theme encoding
 * framework. getInstance turns objects or encoded bytes into instances, isCompatible and hashCode
 * both work on the content bytes so equal encodings match, and writeTo and getTypeCode emit and
 * size the tagged form.
 */
package libs;

import java.math.BigInteger;

public final class Asn1Enumerated extends Theme {
    public static final Asn1Enumerated[] CACHE = new Asn1Enumerated[12];
    public final byte[] encoded;

    public Asn1Enumerated(byte[] octetData) {
        this.encoded = octetData;
    }

    public Asn1Enumerated(int value) {
        // BigInteger gives the shortest big-endian two's-complement form, e.g. 1 gives {0x01} and
        // 128 gives {0x00, 0x80}.
        this.encoded = BigInteger.valueOf(value).toByteArray();
    }

    /**
     * null and Asn1Enumerated instances pass through unchanged, byte arrays are decoded, and anything else
     * is rejected through raiseInvalid.
     */
    public static Asn1Enumerated getInstance(Object obj) {
        if (obj == null || obj instanceof Asn1Enumerated) {
            return (Asn1Enumerated) obj;
        } else if (obj instanceof byte[]) {
            try {
                // Decoding bytes of another type makes this cast fail, which the catch below
                // reports like a decoding error.
                return (Asn1Enumerated) Theme.decode((byte[]) obj);
            } catch (Exception e) {
                ErrorThrower.throwIllegalArgumentMessage(ErrorUtils.appendExceptionMessage(e, new StringBuilder("encoding error in getInstance: ")));
                return null;
            }
        } else {
            ErrorThrower.throwIllegalArgumentMessage("illegal object in getInstance: " + obj.getClass().getName());
            return null;
        }
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }

    @Override
    public final boolean isCompatible(Theme other) {
        if (!(other instanceof Asn1Enumerated)) {
            return false;
        } else {
            Asn1Enumerated load = (Asn1Enumerated) other;
            return DeviceInfo.areEqual(this.encoded, load.encoded);
        }
    }

    @Override
    public final void writeTo(Wrapper3 out) {
        // Tag 10 is the ASN.1 universal tag for ENUMERATED.
        out.writeBlock(10, this.encoded);
    }

    @Override
    public final int hashCode() {
        return DeviceInfo.hashOf(this.encoded);
    }

    @Override
    public final int getTypeCode() {
        byte[] bytes = this.encoded;
        // Full encoded size: one tag byte, the length prefix for the content, then the content
        // bytes.
        return 1 + ByteSizeUtils.sizeOfLengthPrefix(bytes.length) + bytes.length;
    }
}
