/*
 * Wraps a BigInteger key value together with a KeyParametersHolder, passing true to the
 * AbstractParamWrapper constructor.
 */
package libs;

import java.math.BigInteger;

public final class BigIntegerKeyParameters extends AbstractParamWrapper {
    public final BigInteger value;

    public BigIntegerKeyParameters(BigInteger value, KeyParametersHolder holder) {
        super(true, holder);
        this.value = value;
    }
}
