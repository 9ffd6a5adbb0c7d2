/*
 * Maps an ASN.1 sequence of three or four elements (an enumerated type, an optional object
 * identifier, a payload and a validity) to fields and back.
 */
package libs;

public final class TaggedSequence2 extends Asn1Object {
    public final AlgorithmId2 payload;
    public Asn1ObjectIdentifier extra;
    public final Asn1Enumerated type;
    public final Validity validity;

    public TaggedSequence2(Param sequence) {
        if (sequence.size() > 4 || sequence.size() < 3) {
            DispatchFunction.throwIllegalArgument(sequence.size(), "Bad sequence size: ");
            throw null;
        }
        final int i;
        this.type = Asn1Enumerated.getInstance(sequence.getObjectAt(0));
        // A fourth element shifts the payload and validity one slot: size 3 reads them at 1 and 2,
        // size 4 at 2 and 3.
        if (sequence.size() == 4) {
            i = 1;
            this.extra = Asn1ObjectIdentifier.getInstance(sequence.getObjectAt(1));
        } else {
            i = 0;
        }
        this.payload = AlgorithmId2.read(sequence.getObjectAt(i + 1));
        this.validity = Validity.getInstance(sequence.getObjectAt(i + 2));
    }

    @Override
    public final Theme toPrimitive() {
        Init vector = new Init((byte) 0);
        vector.addCore(this.type);
        // extra is written only when present, which keeps the encoded order the constructor
        // expects.
        if (this.extra != null) {
            vector.addCore(this.extra);
        }
        vector.addCore(this.payload);
        vector.addCore(this.validity);
        return new GroupNode(vector);
    }
}
