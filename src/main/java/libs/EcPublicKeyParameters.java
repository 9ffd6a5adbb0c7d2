package libs;

/** An elliptic-curve public key: the point q = d G on the domain's curve. */
public final class EcPublicKeyParameters extends AbstractParamWrapper {
    public final CurvePoint point;

    public EcPublicKeyParameters(CurvePoint point, KeyParametersHolder params) {
        super(false, params);
        this.point = point;
    }
}
