/*
 * Prime-field curve with coefficient A zero, B seven, prime P, the order below and cofactor 1.
 * Points and field elements made through it are the Secp256k1 types. Coordinate system 2 is the
 * only one it reports as supported. Each curve keeps its own point at infinity.
 */
package libs;

import java.math.BigInteger;

public final class Secp256k1Curve extends CharacteristicCurve {
    public static final BigInteger P = new BigInteger(1, HexCodec.decode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F"));
    public final Secp256k1Point infinity;

    public Secp256k1Curve() {
        super(P);
        // The point at infinity is built with null coordinates and belongs to this curve instance.
        this.infinity = new Secp256k1Point(this, null, null, false);
        BigInteger bigInteger = BigIntegerConstants2.ZERO;
        this.coefA = new Secp256k1FieldElement(bigInteger);
        this.coefB = new Secp256k1FieldElement(BigInteger.valueOf(7L));
        this.order = new BigInteger(1, HexCodec.decode("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141"));
        this.cofactor = BigInteger.valueOf(1L);
        // Must match supportsCoordinateSystem, which accepts only 2.
        this.coordSystem = 2;
    }

    @Override
    public final CurveParams copy() {
        return new Secp256k1Curve();
    }

    @Override
    public final CurvePoint createRawPoint(FieldElement x, FieldElement y, boolean z) {
        return new Secp256k1Point(this, x, y, z);
    }

    @Override
    public final CurvePoint createProjectivePoint(FieldElement x, FieldElement y, FieldElement[] coords, boolean z) {
        // Projective points carry the extra coordinate array along with x and y.
        return new Secp256k1Point(this, x, y, coords, z, (byte) 10);
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger bigInteger) {
        return new Secp256k1FieldElement(bigInteger);
    }

    @Override
    public final int getFieldSize() {
        return P.bitLength();
    }

    @Override
    public final CurvePoint getInfinity() {
        return this.infinity;
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        return i == 2;
    }
}
