package libs;

import java.util.Enumeration;

public final class AuthPairInfo extends Auth {

    public final Part part;
    public final App app;

    /**
     * Expects a Part then an App; buildPrimitive adds them back in that order.
     */
    public AuthPairInfo(final Param sequence) {
        Enumeration enumeration = sequence.getObjects();
        part = (Part) enumeration.nextElement();
        app = (App) enumeration.nextElement();
    }

    @Override
    public final Theme buildPrimitive() {
        final Init v = new Init((byte) 0);

        v.addCore(part);
        v.addCore(app);

        return new GroupNode(v);
    }

}
