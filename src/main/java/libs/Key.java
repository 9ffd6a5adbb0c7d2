/*
 * An INTEGER-typed Layout that keeps a BigInteger along with its encoded bytes.
 */
package libs;

import java.math.BigInteger;

public final class Key extends Layout {
    public final BigInteger value;

    public Key(BigInteger value) {
        super(Size.INTEGER);
        this.value = value;
        // This form derives data as minimal two's-complement bytes; the two-argument form takes
        // data as given.
        this.data = value.toByteArray();
    }

    @Override
    public final java.lang.Object getValue() {
        return this.value;
    }

    public Key(BigInteger value, byte[] data) {
        super(Size.INTEGER, data);
        this.value = value;
    }
}
