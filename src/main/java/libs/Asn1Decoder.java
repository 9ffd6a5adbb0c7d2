package libs;

import com.android.apksig.internal.asn1.Asn1BerParser;
import com.android.apksig.internal.asn1.Asn1DecodingException;

import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * Reads the contents of BER values for AppUtils.convertAsn1Value: annotated CHOICE and SEQUENCE
 * classes go through apksig's Asn1BerParser, INTEGER contents are two's complement and OBJECT
 * IDENTIFIER arcs base-128.
 */
public final class Asn1Decoder {
    private Asn1Decoder() {
    }

    public static Object parseChoice(Asn1Element element, Class type) throws Asn1DecodingException {
        return Asn1BerParser.parse(element.encoded.slice(), type);
    }

    /** isUnencodedContainer is kept for the callers; apksig reads the tag from the encoding. */
    public static Object parseSequence(Asn1Element element, Class type, boolean isUnencodedContainer)
            throws Asn1DecodingException {
        return Asn1BerParser.parse(element.encoded.slice(), type);
    }

    /** The remaining bytes as a signed big-endian integer; no bytes read as 0. */
    public static BigInteger readInteger(ByteBuffer contents) {
        if (!contents.hasRemaining()) {
            return BigInteger.ZERO;
        }
        byte[] bytes = new byte[contents.remaining()];
        contents.get(bytes);
        return new BigInteger(bytes);
    }

    /** One base-128 number: seven bits a byte, high bit set on all but the last. */
    public static long readBase128(ByteBuffer contents) {
        long value = 0;
        while (contents.hasRemaining()) {
            int b = contents.get() & 0xff;
            if (value > (Long.MAX_VALUE >>> 7)) {
                throw new Asn1ParseException("Base-128 number too large");
            }
            value = (value << 7) | (b & 0x7f);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new Asn1ParseException("Truncated base-128 encoded input: missing terminating byte, with highest bit not set");
    }
}
