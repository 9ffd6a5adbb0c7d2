package libs;

/**
 * The SEC 1 ECPrivateKey structure: SEQUENCE { version, privateKey OCTET STRING, [0] parameters
 * OPTIONAL, [1] publicKey BIT STRING OPTIONAL }.
 */
public final class EcPrivateKeyStructure extends Asn1Object {
    public final Param sequence;

    public EcPrivateKeyStructure(Param sequence) {
        this.sequence = sequence;
    }

    public static EcPrivateKeyStructure getInstance(Param sequence) {
        return sequence == null ? null : new EcPrivateKeyStructure(sequence);
    }

    /** The content of the element tagged tagNo, or null when the structure has none. */
    public Theme getObjectInTag(int tagNo) {
        for (int k = 0; k < sequence.size(); k++) {
            Asn1Encodable element = sequence.getObjectAt(k);
            if (element instanceof Height && ((Height) element).tagNo == tagNo) {
                return ((Height) element).getObject();
            }
        }
        return null;
    }

    @Override
    public Theme toPrimitive() {
        return sequence;
    }
}
