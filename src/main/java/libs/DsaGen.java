package libs;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Finds Diffie-Hellman group parameters: a safe prime p = 2q + 1 and a generator of the subgroup
 * of order q.
 */
public final class DsaGen {
    private static final BigInteger ONE = BigInteger.ONE;
    private static final BigInteger TWO = BigInteger.valueOf(2);

    private DsaGen() {
    }

    /**
     * Returns {p, q} with p of size bits, both prime to the given certainty, and p's NAF weight at
     * least a quarter of size, so that p has no special form that eases discrete logarithms.
     */
    public static BigInteger[] generatePrimes(int size, int certainty, SecureRandom random) {
        int qLength = size - 1;
        int minWeight = size >>> 2;
        while (true) {
            BigInteger q = new BigInteger(qLength, 2, random);
            BigInteger p = q.shiftLeft(1).add(ONE);
            if (!p.isProbablePrime(certainty)) {
                continue;
            }
            if (certainty > 2 && !q.isProbablePrime(certainty - 2)) {
                continue;
            }
            if (LimbOps.nafWeight(p) < minWeight) {
                continue;
            }
            return new BigInteger[]{p, q};
        }
    }

    /** A generator of the order-q subgroup of a safe prime p: the square of a random 2..p-2. */
    public static BigInteger selectGenerator(BigInteger p, SecureRandom random) {
        BigInteger pMinusTwo = p.subtract(TWO);
        BigInteger g;
        do {
            BigInteger h = BigIntUtil.createRandomInRange(TWO, pMinusTwo, random);
            g = h.modPow(TWO, p);
        } while (g.equals(ONE));
        return g;
    }
}
