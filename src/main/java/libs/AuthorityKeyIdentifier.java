/*
 * Reads an authority key identifier from a sequence of tagged elements and writes it back. The
 * constructor dispatches each element on its tag number into one of three optional fields.
 * toPrimitive rebuilds a sequence from whichever fields are set, in tag order 0, 1, 2.
 */
package libs;

import java.util.Enumeration;

public final class AuthorityKeyIdentifier extends Asn1Object {

    public OctetString keyIdentifier;
    public NameList authorityCertIssuer;
    public Asn1Integer authorityCertSerialNumber;

    // Each element is tagged: [0] key id, [1] issuer names, [2] serial number.
    public AuthorityKeyIdentifier(final Param sequence) {
        // All three fields start null. A tag missing from the input leaves its field null, and
        // toPrimitive then omits that field.
        this.keyIdentifier = null;
        this.authorityCertIssuer = null;
        this.authorityCertSerialNumber = null;
        // Elements are taken in input order, so a repeated tag overwrites the earlier value.
        final Enumeration e = sequence.getObjects();
        while (e.hasMoreElements()) {
            final Height tagged = Height.from(e.nextElement());
            switch (tagged.tagNo) {
                case 0: {
                    this.keyIdentifier = OctetString.fromObject(tagged.getObject());
                    continue;
                }
                case 1: {
                    this.authorityCertIssuer = NameList.fromObject(Param.getInstance(tagged.getObject()));
                    continue;
                }
                case 2: {
                    // The tagged content is read as raw octets, and those bytes become the
                    // integer's value.
                    this.authorityCertSerialNumber = new Asn1Integer(OctetString.fromObject(tagged.getObject()).getOctets());
                    continue;
                }
                default: {
                    // Any tag outside 0 to 2 rejects the whole sequence.
                    ErrorThrower.throwIllegalArgumentMessage("illegal tag");
                    throw null;
                }
            }
        }
    }

    @Override
    public final Theme toPrimitive() {
        final Init v = new Init((byte) 0);
        if (this.keyIdentifier != null) {
            v.addCore(new HeightSpec(false, 0, this.keyIdentifier));
        }
        if (this.authorityCertIssuer != null) {
            v.addCore(new HeightSpec(false, 1, this.authorityCertIssuer));
        }
        if (this.authorityCertSerialNumber != null) {
            v.addCore(new HeightSpec(false, 2, this.authorityCertSerialNumber));
        }
        return new GroupNode(v);
    }

    @Override
    public final java.lang.String toString() {
        return "AuthorityKeyIdentifier: KeyID(" + (this.keyIdentifier != null ? this.keyIdentifier.getOctets() : null) + ")";
    }
}
