package libs;

import java.util.Enumeration;

public final class AuthPairInfo extends Asn1Object {

    public final OctetString part;
    public final Asn1ObjectIdentifier app;

    /**
     * Expects a OctetString then an Asn1ObjectIdentifier; buildPrimitive adds them back in that order.
     */
    public AuthPairInfo(final Param sequence) {
        Enumeration enumeration = sequence.getObjects();
        part = (OctetString) enumeration.nextElement();
        app = (Asn1ObjectIdentifier) enumeration.nextElement();
    }

    @Override
    public final Theme toPrimitive() {
        final Init v = new Init((byte) 0);

        v.addCore(part);
        v.addCore(app);

        return new GroupNode(v);
    }

}
