/*
 * Holds ASN.1 parameters made of a nonce and an integer tag length that defaults to 12. It is
 * built from bytes or parsed from a sequence, and it is encoded back with the length left out when
 * it equals 12.
 */
package libs;

public final class GcmParams extends Asn1Object {
    public final byte[] nonce;
    public final int tagLength;

    public GcmParams(byte[] nonce) {
        this.nonce = FeatureFlags2.cloneBytes(nonce);
        this.tagLength = 12;
    }

    public GcmParams(Param sequence) {
        this.nonce = OctetString.fromObject(sequence.get(0)).getOctets();
        // Only a two-element sequence sets the tag length; any other size keeps 12.
        if (sequence.size() == 2) {
            this.tagLength = Asn1Integer.getInstance(sequence.get(1)).getValue().intValue();
        } else {
            this.tagLength = 12;
        }
    }

    public static GcmParams fromObject(Object obj) {
        if (obj instanceof GcmParams) {
            return (GcmParams) obj;
        }
        if (obj != null) {
            return new GcmParams(Param.from(obj));
        }
        return null;
    }

    @Override
    public final Theme toPrimitive() {
        Init createSequence = new Init((byte) 0);
        createSequence.addCore(new ByteArrayPart(this.nonce));
        int i = this.tagLength;
        // Leaving out 12 matches the parser's default, so encoding and then parsing gives back the
        // same tag length.
        if (i != 12) {
            createSequence.addCore(new Asn1Integer(i));
        }
        return new GroupNode(createSequence);
    }
}
