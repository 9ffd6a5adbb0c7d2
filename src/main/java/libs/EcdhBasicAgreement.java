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
                return (this.keyParams.parameters.curve.fieldSize() + 7) / 8;
            }
            case 0: 
        }
        return (this.keyParams.parameters.curve.fieldSize() + 7) / 8;
    }

    @Override
    public final BigInteger computeSecret(BaseFilter baseFilter) {
        switch (this.variant) {
            default: {
                PathNode publicKey = (PathNode)baseFilter;
                KeyParametersHolder keyParametersHolder = publicKey.parameters;
                BigInteger scalar = keyParametersHolder.generator.multiply(this.keyParams.value).mod(keyParametersHolder.order);
                EcPoint point = publicKey.point.multiply(scalar).normalize();
                if (point.isInfinity()) {
                    ErrorThrower.throwIllegalState("Infinity is not a valid agreement value for ECDHC");
                    return null;
                }
                point.checkNormalized();
                return point.x.toBigInteger();
            }
            case 0: 
        }
        EcPoint point = ((PathNode)baseFilter).point.multiply(this.keyParams.value).normalize();
        if (point.isInfinity()) {
            ErrorThrower.throwIllegalState("Infinity is not a valid agreement value for ECDH");
            return null;
        }
        point.checkNormalized();
        return point.x.toBigInteger();
    }

    @Override
    public final void setPublicKey(BaseFilter baseFilter) {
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
