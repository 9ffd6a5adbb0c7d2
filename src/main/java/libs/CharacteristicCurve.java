/*
 * Turns a characteristic into the field object that CurveParams takes, and adds two operations
 * that depend only on that field: range checking of x values and rebuilding a point from its x and
 * one y bit.
 */
package libs;

import java.math.BigInteger;

/**
 * Base class for a curve over a field of the given characteristic.
 */
public abstract class CharacteristicCurve extends CurveParams {

    public CharacteristicCurve(BigInteger characteristic) {
        super(fieldFor(characteristic));
    }

    /**
     * Values 2 and 3 both have bitLength 2, so the bitLength < 3 test picks out exactly them and
     * returns the shared PrimeFields constants. Anything below 2 is rejected.
     */
    private static BigIntegerWrapper fieldFor(BigInteger characteristic) {
        BigIntegerWrapper two = PrimeFields.TWO;
        int bitLength = characteristic.bitLength();
        if (characteristic.signum() <= 0 || bitLength < 2) {
            ErrorThrower.throwIllegalArgumentMessage("'characteristic' must be >= 2");
            throw null;
        }
        if (bitLength < 3) {
            int intValue = characteristic.intValue();
            if (intValue == 2) return PrimeFields.TWO;
            if (intValue == 3) return PrimeFields.THREE;
        }
        return new BigIntegerWrapper(characteristic);
    }

    @Override
    public final boolean isValidFieldElement(BigInteger x) {
        // Field elements are the integers 0 to p-1: for p = 7, 6 is valid and 7 is not.
        return x != null && x.signum() >= 0 && x.compareTo(field.bigValue()) < 0;
    }

    @Override
    public final CurvePoint decompressPoint(int yTilde, BigInteger X1) {
        FieldElement element = fromBigInteger(X1);
        // Computes x^3 + a·x + b as (x^2 + a)·x + b; y must be its square root.
        FieldElement rhs = element.square().add(coefA).multiply(element).add(coefB);
        FieldElement beta = rhs.sqrt();
        // No square root means no curve point has this x.
        if (beta == null) {
            ErrorThrower.throwIllegalArgumentMessage("Invalid point compression");
            return null;
        }
        // Picks between the roots beta and -beta: the one whose testBitZero result equals (yTilde
        // == 1).
        boolean matchesYTilde = beta.testBitZero() == (yTilde == 1);
        return createRawPoint(element, matchesYTilde ? beta : beta.negate(), true);
    }
}
