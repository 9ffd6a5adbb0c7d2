/*
 * Holds a certification request info read by position from a sequence: version, subject, public
 * key, and an optional tagged attribute set in a fourth slot. toPrimitive writes the same fields
 * back in the same order. Parsing relies only on index positions, so the constructor and
 * toPrimitive must keep that order in step.
 */
package libs;

public final class CertRequestInfo extends Asn1Object {
    public Asn1Integer version;
    public final ValueSequence subject;
    public final PairSequence publicKey;
    public SetElement attributes;

    public CertRequestInfo(Param asn1Sequence) {
        this.version = new Asn1Integer(0L);
        this.attributes = null;
        int seqStart = 0;
        this.version = (Asn1Integer) asn1Sequence.getObjectAt(seqStart++);
        this.subject = ValueSequence.getInstance(asn1Sequence.getObjectAt(seqStart++));
        this.publicKey = PairSequence.getInstance(asn1Sequence.getObjectAt(seqStart++));
        // Only index 3 is examined, as a tagged element unwrapped into a SetElement; any further
        // elements are ignored.
        if (asn1Sequence.size() > seqStart) {
            HeightSpec s = (HeightSpec) asn1Sequence.getObjectAt(seqStart);
            this.attributes = SetElement.fromTagged(s);
        }

        if (this.subject != null && this.version != null && this.publicKey != null) {
        } else {
            ErrorThrower.throwIllegalArgumentMessage("Not all mandatory fields set in CertificationRequestInfo generator.");
        }
    }

    @Override
    public final Theme toPrimitive() {
        Init v = new Init((byte) 0);
        v.addCore(this.version);
        v.addCore(this.subject);
        v.addCore(this.publicKey);
        if (this.attributes != null) {
            // Attributes are emitted only when present, wrapped back into a HeightSpec like the
            // one the constructor unwraps.
            v.addCore(new HeightSpec(false, 0, this.attributes));
        }

        return new GroupNode(v);
    }
}
