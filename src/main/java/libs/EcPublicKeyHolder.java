package libs;

/**
 * Key spec of an elliptic-curve public key: the point q with its domain parameters (null for the
 * provider's implicit ones).
 */
public final class EcPublicKeyHolder extends KeySpecWrapper {
	public final CurvePoint q;

	public EcPublicKeyHolder(CurvePoint q, EcDomainSpec params) {
		super(params);
		this.q = q.curve != null ? q.normalize() : q;
	}
}
