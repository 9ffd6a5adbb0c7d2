package libs;

import java.math.BigInteger;

/**
 * The basic elliptic-curve Diffie-Hellman agreement of the EC IES ciphers: kind 0 multiplies the
 * other side's point by our private value (ECDH), kind 1 by the cofactor times it (ECDHC). The
 * agreed value is the x coordinate of the product.
 */
public final class BasicStage implements AgreementEngine {
    public final byte kind;
    public BigIntegerKeyParameters key;

    public BasicStage(byte kind) {
        this.kind = kind;
    }

    @Override
    public void initAgreement(BaseFilter privateKey) {
        this.key = (BigIntegerKeyParameters) privateKey;
    }

    @Override
    public int getFieldSize() {
        return (key.params.params.getFieldSize() + 7) / 8;
    }

    @Override
    public BigInteger calculateAgreement(BaseFilter publicKey) {
        EcPublicKeyParameters peer = (EcPublicKeyParameters) publicKey;
        KeyParametersHolder params = key.params;
        BigInteger d = key.value;
        if (kind == 1) {
            d = params.cofactor.multiply(d).mod(params.order);
        }
        CurvePoint p = params.params.importPoint(peer.point).multiply(d).normalize();
        if (p.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECDH");
        }
        return p.x.toBigInteger();
    }
}
