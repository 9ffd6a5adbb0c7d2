package libs;

/**
 * The named curves the EC keys are made on (NamedCurve maps each OID to one); name is the curve's
 * standard name, as ECGenParameterSpec takes it.
 */
public final class CurveSpec {
    public static final CurveSpec SECP256R1 = new CurveSpec("secp256r1");
    public static final CurveSpec SECP384R1 = new CurveSpec("secp384r1");
    public static final CurveSpec SECP521R1 = new CurveSpec("secp521r1");

    public final String name;

    private CurveSpec(String name) {
        this.name = name;
    }
}
