/*
 * Wraps an ASN.1 sequence whose element 0 must be integer 0; element 1 becomes params. toPrimitive
 * rebuilds that two-element sequence. Any other version fails with "sequence not version 0".
 */
package libs;

public final class VersionedSequence extends Asn1Object {
    public final Param params;

    public VersionedSequence(Param seq) {
        super();
        if(((Asn1Integer)seq.getObjectAt(0)).getValue().intValue() != 0) {
            ErrorThrower.throwIllegalArgumentMessage("sequence not version 0");
            throw null;
        }

        this.params = Param.getInstance(seq.getObjectAt(1));
    }

    @Override
    public final Theme toPrimitive() {
        Init vector = new Init(((byte) 0));
        vector.addCore(new Asn1Integer(0L));
        vector.addCore(this.params);
        return new SequenceParam(vector);
    }
}
