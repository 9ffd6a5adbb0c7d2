package libs;

/**
 * The public key of an elliptic-curve scheme: the point q on the domain's curve.
 */
public final class EcPublicKey extends KeyParams {
    public final CurvePoint q;

    public EcPublicKey(CurvePoint q, EcDomainSpec domain) {
        super(false, domain);
        this.q = q;
    }
}
