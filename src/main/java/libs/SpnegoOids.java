package libs;

public abstract class SpnegoOids {
    /**
     * Shared OID instance for SPNEGO in dotted form.
     */
    public static final App SPNEGO_OID = new App("1.3.6.1.5.5.2");
}
