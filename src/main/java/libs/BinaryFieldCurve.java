package libs;

/**
 * An elliptic curve y^2 + x y = x^3 + a x^2 + b over a binary field F(2^m). It is a Koblitz
 * curve when b is 1, a is 0 or 1 and the order and cofactor of its base point's group are known.
 */
public abstract class BinaryFieldCurve extends CurveParams {
    protected BinaryFieldCurve(Numeric field) {
        super(field);
    }

    public boolean isKoblitz() {
        return order != null && cofactor != null && coefB.isOne() && (coefA.isZero() || coefA.isOne());
    }
}
