package libs;

public final class CertRequestInfo extends EncodableObject {
    public IntegerValue version;
    public final ValueSequence subject;
    public final PairSequence publicKey;
    public SetValue attributes;

    /**
     * Expects version, subject and public key at indexes 0 to 2, with optional attributes at index
     * 3; elements after index 3 are not read.
     */
    public CertRequestInfo(SequenceValue asn1Sequence) {
        this.version = new IntegerValue(0L);
        this.attributes = null;
        int seqStart = 0;
        this.version = (IntegerValue) asn1Sequence.objectAt(seqStart++);
        this.subject = ValueSequence.getInstance(asn1Sequence.objectAt(seqStart++));
        this.publicKey = PairSequence.getInstance(asn1Sequence.objectAt(seqStart++));
        if (asn1Sequence.size() > seqStart) {
            HeightSpec s = (HeightSpec) asn1Sequence.objectAt(seqStart);
            this.attributes = SetValue.getInstance(s);
        }

        // Throws unless version, subject and public key are all non-null.
        if (this.subject != null && this.version != null && this.publicKey != null) {
        } else {
            ErrorThrower.throwIllegalArgumentMessage("Not all mandatory fields set in CertificationRequestInfo generator.");
        }
    }

    @Override
    public final PrimitiveValue toPrimitive() {
        DataHolder v = new DataHolder((byte) 0);
        v.addCore(this.version);
        v.addCore(this.subject);
        v.addCore(this.publicKey);
        if (this.attributes != null) {
            // Attributes are re-wrapped in a tag-0 element, matching the wrapper read in the
            // constructor.
            v.addCore(new HeightSpec(false, 0, this.attributes));
        }

        return new GroupNode(v);
    }
}
