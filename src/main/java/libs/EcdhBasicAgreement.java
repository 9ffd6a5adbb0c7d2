/*
 * Computes an EC Diffie-Hellman shared secret from a stored private key and a peer public key.
 * Variant 0 multiplies the peer point by the private value directly; any other variant first
 * scales that value by the cofactor modulo the group order. initAgreement must run first, since
 * the other methods read keyParams.
 */
package libs;

import java.math.BigInteger;

public final class EcdhBasicAgreement
implements AgreementEngine {
    public BigIntegerKeyParameters keyParams;
    public final byte variant;

    public EcdhBasicAgreement(byte by) {
        this.variant = by;
    }

    @Override
    public final int getFieldSize() {
        switch (this.variant) {
            default: {
                // Bytes needed for a field element, rounding bits up: 256 bits gives 32, 521 gives
                // 66.
                return (this.keyParams.params.params.getFieldSize() + 7) / 8;
            }
            case 0: 
        }
        return (this.keyParams.params.params.getFieldSize() + 7) / 8;
    }

    @Override
    public final BigInteger calculateAgreement(BaseFilter baseFilter) {
        switch (this.variant) {
            default: {
                EcPublicKey publicKey = (EcPublicKey)baseFilter;
                KeyParametersHolder keyParametersHolder = this.keyParams.params;
                // The scalar is cofactor times private value mod order, e.g. cofactor 4 and
                // private value 10 with order 13 gives 40 mod 13 = 1.
                BigInteger scalar = keyParametersHolder.cofactor.multiply(this.keyParams.value).mod(keyParametersHolder.order);
                CurvePoint point = publicKey.q.multiply(scalar).normalize();
                if (point.isInfinity()) {
                    ErrorThrower.throwIllegalState("Infinity is not a valid agreement value for ECDHC");
                    return null;
                }
                point.checkNormalized();
                // The shared secret is the affine x coordinate of the normalized product point.
                return point.x.toBigInteger();
            }
            case 0: 
        }
        CurvePoint point = ((EcPublicKey)baseFilter).q.multiply(this.keyParams.value).normalize();
        if (point.isInfinity()) {
            ErrorThrower.throwIllegalState("Infinity is not a valid agreement value for ECDH");
            return null;
        }
        point.checkNormalized();
        return point.x.toBigInteger();
    }

    @Override
    public final void initAgreement(BaseFilter baseFilter) {
        switch (this.variant) {
            default: {
                this.keyParams = (BigIntegerKeyParameters)baseFilter;
                return;
            }
            case 0: 
        }
        this.keyParams = (BigIntegerKeyParameters)baseFilter;
    }
}
