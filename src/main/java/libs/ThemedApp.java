/*
 * Reads an ASN.1 sequence holding an object identifier, optionally followed by content tagged
 * explicitly [0], and rebuilds that sequence when encoded.
 */
package libs;

public final class ThemedApp extends Asn1Object {
    public final Asn1ObjectIdentifier app;
    public Theme theme;

    public ThemedApp(Param param) {
        // Sequences with fewer than one or more than two elements are rejected.
        if (param.size() < 1 || param.size() > 2) {
            DispatchFunction.throwIllegalArgument(param.size(), "Bad sequence size: ");
        }
        this.app = (Asn1ObjectIdentifier) param.getObjectAt(0);
        if (param.size() > 1) {
            Height height = (Height) param.getObjectAt(1);
            if (!height.explicit || height.tagNo != 0) {
                ErrorThrower.throwIllegalArgumentMessage("Bad tag for 'content'");
            }
            this.theme = height.getObject();
        }
    }

    @Override
    public final Theme toPrimitive() {
        Init init = new Init((byte) 0);
        init.addCore(app);
        Theme theme = this.theme;
        if (theme != null) {
            // The optional content is written back after the identifier.
            init.addCore(new TreeNodeEncoder(theme));
        }
        return new SequenceParam(init);
    }
}
