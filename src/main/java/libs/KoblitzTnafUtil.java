/*
 * Static helpers and constant tables for tau-adic arithmetic on Koblitz binary curves. computeSi
 * checks the curve, derives mu and a shift count from the coefficient a and the cofactor, and
 * builds its two results from a lucasSequence pair. roundByMu scales a product by shifts and
 * rounds it into a ScaledValue. The tables are filled once in the static block.
 */
package libs;

import java.math.BigInteger;

public abstract class KoblitzTnafUtil {

    public static final byte[][] alphaDigitsMinus;
    public static final TauElement[] alphaTableMinus;
    public static final byte[][] alphaDigitsPlus;
    public static final TauElement[] alphaTablePlus;
    public static final BigInteger negOne = BigIntegerConstants2.ONE.negate();
    public static final BigInteger negTwo = BigIntegerConstants2.TWO.negate();

    static {
        BigInteger negThree = BigIntegerConstants2.THREE.negate();
        // Each table has entries only at odd indices 1, 3, 5 and 7, with null at the even slots.
        // The Minus and Plus tables differ only in the sign of each element's second component and
        // in the last digit of index 7.
        alphaTableMinus = new TauElement[]{
                null,
                new TauElement(BigIntegerConstants2.ONE, BigIntegerConstants2.ZERO),
                null,
                new TauElement(negThree, negOne),
                null,
                new TauElement(negOne, negOne),
                null,
                new TauElement(BigIntegerConstants2.ONE, negOne),
                null
        };
        alphaDigitsMinus = new byte[][]{
                null,
                new byte[]{1},
                null,
                new byte[]{-1, 0, 1},
                null,
                new byte[]{1, 0, 1},
                null,
                new byte[]{-1, 0, 0, 1}
        };

        alphaTablePlus = new TauElement[]{
                null,
                new TauElement(BigIntegerConstants2.ONE, BigIntegerConstants2.ZERO),
                null,
                new TauElement(negThree, BigIntegerConstants2.ONE),
                null,
                new TauElement(negOne, BigIntegerConstants2.ONE),
                null,
                new TauElement(BigIntegerConstants2.ONE, BigIntegerConstants2.ONE),
                null
        };

        alphaDigitsPlus = new byte[][]{
                null,
                new byte[]{1},
                null,
                new byte[]{-1, 0, 1},
                null,
                new byte[]{1, 0, 1},
                null,
                new byte[]{-1, 0, 0, -1}
        };
    }

    public static ScaledValue roundByMu(BigInteger k, BigInteger s, BigInteger t,
                                        byte mu, int c) {
        // For example, c = 9 gives lambda0 = 7. A negative count passed to shiftRight shifts left.
        int lambda0 = (c + 5) / 2;
        BigInteger gDvt = s.multiply((k.shiftRight(c - (lambda0 + 10) - 2 + mu)));
        gDvt = gDvt.add(t.multiply(gDvt.shiftRight(c)));
        // Rounds half up: q is incremented when bit lambda0 - 1 is set. With lambda0 = 7, a value
        // of 192 gives q = 1, and bit 6 is set, so the result is 2.
        BigInteger q = gDvt.shiftRight(lambda0);
        return new ScaledValue(10,
                (gDvt.testBit(lambda0 - 1)) ? q.add(BigIntegerConstants2.ONE) : q);
    }

    /**
     * Any mu other than 1 or -1 is rejected. With computeQk the sequence starts from 2 and mu;
     * otherwise it starts from 0 and 1.
     */
    public static BigInteger[] lucasSequence(byte mu, int k, boolean computeQk) {
        if (mu != 1 && mu != -1) {
            ErrorThrower.throwIllegalArgumentMessage("mu must be 1 or -1");
            return null;
        }

        BigInteger prevPrevU, prevU, tempU;
        if (computeQk) {
            prevPrevU = BigIntegerConstants2.TWO;
            prevU = BigInteger.valueOf(mu);
        } else {
            prevPrevU = BigIntegerConstants2.ZERO;
            prevU = BigIntegerConstants2.ONE;
        }

        // Each step computes mu * last - 2 * previous, and the method returns the final two terms.
        // For example, mu = 1 from 0, 1 gives 1, then -1, so k = 3 returns [1, -1]; k of 1 or less
        // returns the starting pair unchanged.
        for (int i = 1; i < k; i++) {
            tempU = (mu == 1) ? prevU : prevU.negate();
            tempU = tempU.subtract(prevPrevU.shiftLeft(1));
            prevPrevU = prevU;
            prevU = tempU;
        }

        return new BigInteger[]{prevPrevU, prevU};
    }

    public static BigInteger[] computeSi(BinaryFieldCurve curve) {
        if (!curve.isKoblitz()) {
            ErrorThrower.throwIllegalArgumentMessage("si is defined for Koblitz curves only");
            return null;
        }

        int m = curve.getFieldSize();
        int a = curve.coefA.toBigInteger().intValue();
        // A coefficient a of 0 selects mu = -1, and any other value selects mu = 1.
        byte mu = (byte) (a == 0 ? -1 : 1);
        BigInteger e = curve.cofactor;

        if (e == null) {
            ErrorThrower.throwIllegalArgumentMessage("h (Cofactor) must be 2 or 4");
            return null;
        }

        // A cofactor of 2 gives a shift of 1 and a cofactor of 4 gives a shift of 2. A null or any
        // other cofactor is rejected.
        int shifts;
        if (e.equals(BigIntegerConstants2.TWO)) {
            shifts = 1;
        } else {
            if (!e.equals(BigIntegerConstants2.FOUR)) {
                ErrorThrower.throwIllegalArgumentMessage("h (Cofactor) must be 2 or 4");
                return null;
            }
            shifts = 2;
        }

        int tU = m + 3;
        // The sequence index is m + 3 - a, so a = 0 gives m + 3 and a = 1 gives m + 2.
        int vm1 = tU - a;

        BigInteger[] uPair = lucasSequence(mu, vm1, false);
        if (mu == 1) {
            uPair[0] = uPair[0].negate();
            uPair[1] = uPair[1].negate();
        }

        // BigInteger shiftRight rounds toward negative infinity. For example, a last term of -5
        // with shift 1 gives (1 - 5) >> 1 = -2.
        BigInteger s0 = BigIntegerConstants2.ONE.add(uPair[1]).shiftRight(shifts);
        BigInteger s1 = BigIntegerConstants2.ONE.add(uPair[0]).shiftRight(shifts).negate();
        return new BigInteger[]{s0, s1};
    }
}
