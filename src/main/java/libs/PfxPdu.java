/*
 * Models a PKCS#12 PFX structure. The constructor reads a sequence of version, auth safe and
 * optional MAC data, and toPrimitive writes the same elements back in that order as a sequence.
 */
package libs;

import java.math.BigInteger;

public final class PfxPdu extends Asn1Object implements Constants {
    public final ConfigAuth authSafe;
    public PfxMacData macData = null;

    public PfxPdu(Param sequence) {
        // Only version 3 is accepted; any other value is rejected before the remaining elements
        // are read.
        if (((Asn1Integer) sequence.getObjectAt(0)).getValue().intValue() != 3) {
            ErrorThrower.throwIllegalArgumentMessage("wrong version for PFX PDU");
            throw null;
        }
        this.authSafe = ConfigAuth.fromAny(sequence.getObjectAt(1));
        // MAC data is read only when exactly three elements are present. An existing PfxMacData is
        // kept as is; any other element is parsed from its sequence form.
        if (sequence.size() == 3) {
            Asn1Encodable element = sequence.getObjectAt(2);
            BigInteger bigInteger = PfxMacData.DEFAULT_ITERATIONS;
            this.macData = element instanceof PfxMacData ? (PfxMacData) element : element != null ? new PfxMacData(Param.fromObject(element)) : null;
        }
    }

    @Override
    public final Theme toPrimitive() {
        Init asn1Encodable = new Init((byte) 0);
        asn1Encodable.addCore(new Asn1Integer(3L));
        asn1Encodable.addCore(this.authSafe);
        if (this.macData != null) {
            asn1Encodable.addCore(this.macData);
        }
        return new SequenceParam(asn1Encodable);
    }
}
