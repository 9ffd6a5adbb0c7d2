/*
 * Wraps a BigInteger as a Numeric, so the value can be read back through bigValue, and delegates
 * equality and hashing to the wrapped value.
 */
package libs;

import java.math.BigInteger;

/**
 * 内部使用{@link BigInteger}的包装类
 */
public final class BigIntegerWrapper implements Numeric {
    public final BigInteger value;

    public BigIntegerWrapper(BigInteger value) {
        this.value = value;
    }

    @Override
    public final int intValue() {
        return 1;
    }

    @Override
    public final BigInteger bigValue() {
        return this.value;
    }

    /**
     * Two wrappers are equal only when their BigInteger values are equal. Any other type, even
     * another Numeric, compares unequal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BigIntegerWrapper) {
            BigIntegerWrapper wrapper = (BigIntegerWrapper) obj;
            return this.value.equals(wrapper.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }
}
