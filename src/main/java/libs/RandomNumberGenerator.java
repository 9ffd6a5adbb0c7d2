/*
 * Draws random BigIntegers from DH parameters, retrying until LimbOps.nafWeight reaches a quarter
 * of the bit length.
 */
package libs;

import java.math.BigInteger;
import java.security.SecureRandom;

public abstract class RandomNumberGenerator {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    public static BigInteger generateRandomInRange(SecureRandom random, DhDomainParams params) {
        BigInteger r;
        BigInteger b;
        int i = params.valueLength;
        if (i != 0) {
            // A fixed length sets bit i-1 so values have exactly i bits; for i = 256, draws repeat
            // until the weight reaches 64.
            int j = i >>> 2;
            BigInteger candidate;
            do {
                candidate = new BigInteger(i, random).setBit(i - 1);
            } while (LimbOps.nafWeight(candidate) < j);
            return candidate;
        }
        i = params.minLength;
        // Otherwise the range runs from 2, or 2^(minLength-1), to q-2, using p when q is null.
        if (i == 0) {
            r = TWO;
        } else {
            r = ONE.shiftLeft(i - 1);
        }
        BigInteger bigInteger = params.q;
        if (bigInteger == null) {
            bigInteger = params.p;
        }
        b = bigInteger.subtract(TWO);
        i = b.bitLength() >>> 2;
        BigInteger candidate2;
        do {
            candidate2 = BigIntUtil.createRandomInRange(r, b, random);
        } while (LimbOps.nafWeight(candidate2) < i);
        return candidate2;
    }
}
