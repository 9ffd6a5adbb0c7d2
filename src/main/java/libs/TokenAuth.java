/*
 * Wraps a curve point as an ASN.1 object whose primitive form is the point's encoded bytes. It can
 * be built from a point, in which case the point is encoded at once. It can also be built from
 * encoded bytes plus CurveParams, in which case getKey decodes and normalizes the point on its
 * first call and caches it.
 */
package libs;

public final class TokenAuth extends Asn1Object {

    public final ByteArrayPart secret;
    public CurvePoint key;
    public CurveParams keyFactory;

    public TokenAuth(CurvePoint key) {
        this.key = key.normalize();
        this.secret = new ByteArrayPart(((CharacteristicPoint) key).getEncoded());
    }

    @Override
    public final Theme toPrimitive() {
        return this.secret;
    }

    // Decodes the key lazily when only its encoded form is known
    public final CurvePoint getKey() {
        // Only the byte-array constructor leaves the key null, and it also supplies the keyFactory
        // needed to decode it.
        if (this.key == null) {
            byte[] secretValue = this.secret.data;
            this.key = this.keyFactory.decodePoint(secretValue).normalize();
        }

        return this.key;
    }

    public TokenAuth(CurveParams keyFactory, byte[] secret) {
        this.keyFactory = keyFactory;
        this.secret = new ByteArrayPart(DeviceInfo.copyOf(secret));
    }
}
