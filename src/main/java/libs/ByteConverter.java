package libs;

import java.math.BigInteger;

/**
 * Big integers as bytes: two's complement, big-endian, with a leading zero byte when the top bit
 * of a positive value is set.
 */
public final class ByteConverter {
    public static byte[] toByteArray(BigInteger value) {
        return value.toByteArray();
    }
}
