/*
 * Curve parameters over the modulus prime. Its field elements carry that prime and a precomputed
 * halfValue, and its points are CharacteristicPoint objects. The five-argument constructor
 * converts BigInteger coefficients itself. The six-argument one takes elements that are already
 * built, and copy uses it, so a copy shares halfValue and the coefficient objects instead of
 * recomputing them. Every constructor sets coordSystem to 4 and builds one infinity point, which
 * getInfinity returns on each call.
 */
package libs;

import java.math.BigInteger;

public final class Characteristic2Curve extends CharacteristicCurve {
    public final BigInteger halfValue;
    public final CharacteristicPoint infinityPoint;
    public final BigInteger prime;

    /**
     * Order and cofactor are left null.
     */
    public Characteristic2Curve(BigInteger prime, BigInteger a, BigInteger b) {
        this(prime, a, b, null, null);
    }

    public Characteristic2Curve(BigInteger prime, BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor) {
        super(prime);
        this.prime = prime;
        // prime and halfValue must both be assigned before fromBigInteger runs below, because it
        // reads both fields.
        this.halfValue = Characteristic2FieldElement.computeHalfValue(prime);
        // Built once with null coordinates and returned by every getInfinity call.
        this.infinityPoint = new CharacteristicPoint(this, null, null, false);
        this.coefA = fromBigInteger(a);
        this.coefB = fromBigInteger(b);
        this.order = order;
        this.cofactor = cofactor;
        this.coordSystem = 4;
    }

    public Characteristic2Curve(BigInteger prime, BigInteger halfValue, FieldElement curveA, FieldElement curveB, BigInteger order, BigInteger cofactor) {
        super(prime);
        this.prime = prime;
        this.halfValue = halfValue;
        this.infinityPoint = new CharacteristicPoint(this, null, null, false);
        this.coefA = curveA;
        this.coefB = curveB;
        this.order = order;
        this.cofactor = cofactor;
        this.coordSystem = 4;
    }

    @Override
    public final CurveParams copy() {
        return new Characteristic2Curve(this.prime, this.halfValue, this.coefA, this.coefB, this.order, this.cofactor);
    }

    @Override
    public final CurvePoint createRawPoint(FieldElement x, FieldElement y, boolean withCompression) {
        return new CharacteristicPoint(this, x, y, withCompression);
    }

    @Override
    public final CurvePoint createProjectivePoint(FieldElement x, FieldElement y, FieldElement[] zs, boolean withCompression) {
        return new CharacteristicPoint(this, x, y, zs, withCompression, (byte) 1);
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger x) {
        return new Characteristic2FieldElement(this.prime, this.halfValue, x);
    }

    @Override
    public final int getFieldSize() {
        // For example, a 256-bit prime gives 256.
        return this.prime.bitLength();
    }

    @Override
    public final CurvePoint getInfinity() {
        return this.infinityPoint;
    }

    @Override
    public final CurvePoint importPoint(CurvePoint p) {
        // Converts only when this curve is in system 2 and the point is finite and comes from
        // another curve in system 2, 3 or 4. Each coordinate is reread as a BigInteger and rebuilt
        // with this curve's prime and halfValue, and only the first z is kept. Every other case
        // goes to the parent.
        if (this != p.curve && this.coordSystem == 2 && !p.isInfinity()) {
            int otherCoord = p.curve.coordSystem;
            if (otherCoord == 2 || otherCoord == 3 || otherCoord == 4) {
                return new CharacteristicPoint(this, fromBigInteger(p.x.toBigInteger()), fromBigInteger(p.y.toBigInteger()), new FieldElement[]{fromBigInteger(p.zs[0].toBigInteger())}, p.withCompression, (byte) 1);
            }
        }
        return super.importPoint(p);
    }

    @Override
    public final boolean supportsCoordinateSystem(int coord) {
        // System 3 is not in this list, although importPoint accepts points from curves that use
        // it.
        return coord == 0 || coord == 1 || coord == 2 || coord == 4;
    }
}
