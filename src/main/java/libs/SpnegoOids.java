package libs;

public abstract class SpnegoOids {
    /**
     * Shared OID instance for SPNEGO in dotted form.
     */
    public static final AsnOid SPNEGO_OID = new AsnOid("1.3.6.1.5.5.2");
}
