/*
 * Supported elliptic curves, each paired with its object identifier string and curve parameters.
 */
package libs;

public enum NamedCurve {
    SECP256R1("1.2.840.10045.3.1.7", CurveSpec.SECP256R1),
    SECP384R1("1.3.132.0.34", CurveSpec.SECP384R1),
    SECP521R1("1.3.132.0.35", CurveSpec.SECP521R1);

    public final java.lang.String oid;
    public final CurveSpec curveParams;

    private NamedCurve(java.lang.String oid, CurveSpec curveParams) {
        this.oid = oid;
        this.curveParams = curveParams;
    }
}
