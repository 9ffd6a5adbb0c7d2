package libs;

/**
 * The SEC 1 ECPrivateKey structure: SEQUENCE { version, privateKey OCTET STRING, [0] parameters
 * OPTIONAL, [1] publicKey BIT STRING OPTIONAL }.
 */
public final class kg0 extends Auth {
    public final Param sequence;

    public kg0(Param sequence) {
        this.sequence = sequence;
    }

    public static kg0 g(Param sequence) {
        return sequence == null ? null : new kg0(sequence);
    }

    /** The content of the element tagged tagNo, or null when the structure has none. */
    public Theme i(int tagNo) {
        for (int k = 0; k < sequence.size(); k++) {
            Core element = sequence.getObjectAt(k);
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
