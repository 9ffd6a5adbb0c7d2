package libs;

import java.math.BigInteger;

/**
 * Holds a 64-bit unsigned value (an SFTP uint64) as a BigInteger, in the range 0 to 2^64-1.
 */
public final class BigValue {

    public final BigInteger value;

    /** Reads the bytes as an unsigned big-endian number. */
    public BigValue(byte[] bytes) {
        this.value = new BigInteger(1, bytes);
    }

    public BigValue(long l) {
        if (l < 0L) {
            throw new java.lang.NumberFormatException();
        }
        this.value = BigInteger.valueOf(l);
    }

    @Override
    public final String toString() {
        return value.toString();
    }
}
