package libs;

public final class VersionedSequence extends EncodableObject {
    public final EncodableSequence params;

    /**
     * Element 0 must be the integer 0, and element 1 becomes params.
     */
    public VersionedSequence(EncodableSequence seq) {
        super();
        if(((EncodableInteger)seq.getObjectAt(0)).getValue().intValue() != 0) {
            ErrorThrower.throwIllegalArgumentMessage("sequence not version 0");
            throw null;
        }

        this.params = EncodableSequence.getInstance(seq.getObjectAt(1));
    }

    @Override
    public final EncodablePrimitive toPrimitive() {
        // Writes version 0 ahead of params, so the constructor accepts the output.
        EncodableVector vector = new EncodableVector(((byte) 0));
        vector.addCore(new EncodableInteger(0L));
        vector.addCore(this.params);
        return new SequenceParam(vector);
    }
}
