package libs;

/**
 * The information part of an attribute certificate (RFC 5755 AttributeCertificateInfo): version,
 * holder, issuer, signature algorithm, serial number, validity period, attributes, then the
 * optional issuer unique id and extensions. The sequence is kept as it is, with the extensions
 * (the sequence after the attributes, null when absent).
 */
public final class SubHeader extends Asn1Object {
    public final Param sequence;
    public final Param extensions;

    public SubHeader(Param sequence) {
        if (sequence.size() < 6 || sequence.size() > 9) {
            DispatchFunction.throwIllegalArgument(sequence.size(), "Bad sequence size: ");
            throw null;
        }
        this.sequence = sequence;
        // With the version first the attributes are element 6, without it element 5.
        int start = sequence.getObjectAt(0) instanceof Asn1Integer ? 7 : 6;
        Param found = null;
        for (int i = start; i < sequence.size(); i++) {
            if (sequence.getObjectAt(i) instanceof Param) {
                found = (Param) sequence.getObjectAt(i);
            }
        }
        this.extensions = found;
    }

    @Override
    public final Theme toPrimitive() {
        return sequence.toPrimitive();
    }
}
