/*
 * Converts signatures between two encodings that each hold a pair of big integers. prepareData
 * reads one object from the input with Asn1InputStream, treats it as an Attr, takes elements 0 and
 * 1 as Key values and writes both integers into an ArrayDataBuffer. verifySignature goes the other
 * way: it converts the input with the stored provider, reads the two integers back in the same
 * order, re-encodes them with KeyEncoder.encodeKeys and checks the result with the inherited
 * signature.
 */
package libs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SignatureException;

public final class SignatureVerifier extends KeyEncoder {
    public final java.lang.String provider;

    public SignatureVerifier(java.lang.String provider2, java.lang.String provider3) {
        super(provider2, provider3);
        // provider3 goes both to the superclass and into this field, which verifySignature passes
        // to convertSignature.
        this.provider = provider3;
    }

    @Override
    public final byte[] prepareData(byte[] bArr) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
        Asn1InputStream reader = new Asn1InputStream(new ParserOptions(), byteArrayInputStream);
        try {
            Attr attr = (Attr) reader.readObject();
            // Elements 0 and 1 must both be Key objects; any other type fails the cast.
            Key key = (Key) attr.getElement(0);
            Key key2 = (Key) attr.getElement(1);
            ArrayDataBuffer buffer = new ArrayDataBuffer();
            buffer.writeBigInteger(key.value);
            buffer.writeBigInteger(key2.value);
            return buffer.toByteArray();
        } finally {
            // Closing in finally releases the reader and the byte stream even when parsing throws.
            LibUtils.closeQuietly(reader, byteArrayInputStream);
        }
    }

    @Override
    public final boolean verifySignature(byte[] bArr) {
        try {
            byte[] blob = SignatureHandler.convertSignature(this.provider, bArr);
            ArrayDataBuffer buffer = new ArrayDataBuffer(blob);
            BigInteger first = buffer.readBigInteger();
            BigInteger second = buffer.readBigInteger();
            // first and second are read in the order prepareData writes them, so swapping them
            // would make every check fail.
            return this.signature.verify(KeyEncoder.encodeKeys(first, second));
        } catch (SignatureException e) {
            ErrorThrower.throwWrapped(e.getMessage(), e);
            // This return is reached only if throwWrapped returns normally instead of throwing.
            return false;
        } catch (IOException e2) {
            ErrorThrower.throwWrapped(e2.getMessage(), e2);
            return false;
        }
    }
}
