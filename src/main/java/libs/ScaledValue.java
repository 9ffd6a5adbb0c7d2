package libs;

import java.math.BigInteger;

/** A fixed-point number: value / 2^scale. */
public final class ScaledValue {
    public final int scale;
    public final BigInteger value;

    public ScaledValue(int scale, BigInteger value) {
        this.scale = scale;
        this.value = value;
    }
}
