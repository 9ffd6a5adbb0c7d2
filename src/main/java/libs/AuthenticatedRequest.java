/*
 * Holds an ASN.1 sequence of an object identifier, a wrapped inner value and an optional third
 * element. One constructor takes the parts and the other reads them from a parsed sequence.
 * toPrimitive encodes them back in the same order.
 */
package libs;

public final class AuthenticatedRequest extends Asn1Object {
    public final Asn1ObjectIdentifier app;
    public Asn1Encodable identifier;
    public final Theme value;

    public AuthenticatedRequest(Asn1ObjectIdentifier app, GroupNode value, Asn1Encodable identifier) {
        this.app = app;
        this.value = value;
        this.identifier = identifier;
    }

    /**
     * Element 0 must be the identifier and element 1 a Height wrapper. The third element is read
     * only when the sequence has exactly three elements; otherwise identifier stays null.
     */
    public AuthenticatedRequest(Param param) {
        this.app = (Asn1ObjectIdentifier) param.elementAt(0);
        this.value = ((Height) param.elementAt(1)).getObject();
        if (param.size() == 3) {
            this.identifier = param.elementAt(2);
        }
    }

    @Override
    public final Theme toPrimitive() {
        Init init = new Init((byte) 0);
        init.addCore(this.app);
        init.addCore(new HeightSpec(true, 0, this.value));
        // A null identifier is left out, so a request read from a two-element sequence encodes
        // back to two elements.
        if (this.identifier != null) {
            init.addCore(this.identifier);
        }
        return new GroupNode(init);
    }
}
