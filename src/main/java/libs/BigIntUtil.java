package libs;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * BigInteger helpers for key generation and encoding.
 */
public final class BigIntUtil {
    private static final int MAX_TRIES = 1000;

    private BigIntUtil() {
    }

    /** A random value from min to max, both included. */
    public static BigInteger createRandomInRange(BigInteger min, BigInteger max, SecureRandom random) {
        int cmp = min.compareTo(max);
        if (cmp >= 0) {
            if (cmp > 0) {
                throw new IllegalArgumentException("'min' may not be greater than 'max'");
            }
            return min;
        }
        // A large min would reject most draws, so the range is shifted down to start at zero.
        if (min.bitLength() > max.bitLength() / 2) {
            return createRandomInRange(BigInteger.ZERO, max.subtract(min), random).add(min);
        }
        for (int i = 0; i < MAX_TRIES; ++i) {
            BigInteger x = new BigInteger(max.bitLength(), random);
            if (x.compareTo(min) >= 0 && x.compareTo(max) <= 0) {
                return x;
            }
        }
        // Still nothing in range: a value below the range's width, moved up by min.
        return new BigInteger(max.subtract(min).bitLength() - 1, random).add(min);
    }

    /** The unsigned big-endian bytes of value, left-padded with zeros to exactly length bytes. */
    public static byte[] toFixedBytes(int length, BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length == length) {
            return bytes;
        }
        // toByteArray may add a leading zero byte for the sign.
        int start = bytes[0] == 0 && bytes.length > 1 ? 1 : 0;
        int count = bytes.length - start;
        if (count > length) {
            throw new IllegalArgumentException("value too large for " + length + " bytes");
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, start, result, length - count, count);
        return result;
    }
}
