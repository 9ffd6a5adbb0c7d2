package libs;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * An elliptic curve y^2 = x^3 + a x + b over a field: its coefficients, the order and cofactor of
 * its base point's group when known, and the coordinate system (CurvePoint.COORD_*) its points are
 * kept in. Points are read from and written to the SEC 1 encoding.
 */
public abstract class CurveParams {
	public final Numeric field;
	public FieldElement coefA;
	public FieldElement coefB;
	public BigInteger order;
	public BigInteger cofactor;
	public int coordSystem = CurvePoint.COORD_AFFINE;
	/** The curve's GLV endomorphism, when it has one (ECCurve.Config sets it). */
	public PrecomputeTable precomputeTable;
	/** The point multiplier used for this curve. */
	public Collectors collectors;

	protected CurveParams(Numeric field) {
		this.field = field;
	}

	/** A fresh curve with the same parameters. */
	public abstract CurveParams copy();

	public abstract int getFieldSize();

	public abstract FieldElement fromBigInteger(BigInteger x);

	public abstract boolean isValidFieldElement(BigInteger x);

	/** A point from coordinates of this curve's field, taken as they are. */
	public abstract CurvePoint createRawPoint(FieldElement x, FieldElement y, boolean withCompression);

	public abstract CurvePoint createProjectivePoint(FieldElement x, FieldElement y, FieldElement[] zs, boolean withCompression);

	public abstract CurvePoint getInfinity();

	/** The point with affine x whose y has its lowest bit equal to yTilde. */
	public abstract CurvePoint decompressPoint(int yTilde, BigInteger x);

	public boolean supportsCoordinateSystem(int coord) {
		return coord == CurvePoint.COORD_AFFINE;
	}

	/** The point with these affine coordinates; throws when it is not on the curve. */
	public CurvePoint createPoint(BigInteger x, BigInteger y, boolean withCompression) {
		if (!isValidFieldElement(x) || !isValidFieldElement(y)) {
			throw new IllegalArgumentException("Invalid point coordinates");
		}
		return createRawPoint(fromBigInteger(x), fromBigInteger(y), withCompression).validate();
	}

	/** The same point on this curve. */
	public CurvePoint importPoint(CurvePoint p) {
		if (this == p.curve) {
			return p;
		}
		if (p.isInfinity()) {
			return getInfinity();
		}
		CurvePoint n = p.normalize();
		return createPoint(n.x.toBigInteger(), n.y().toBigInteger(), n.withCompression);
	}

	/** Reads a SEC 1 point: 00 for infinity, 02/03 and x compressed, 04, x and y uncompressed. */
	public CurvePoint decodePoint(byte[] encoded) {
		int len = (getFieldSize() + 7) / 8;
		byte type = encoded.length == 0 ? -1 : encoded[0];
		switch (type) {
			case 0:
				if (encoded.length == 1) {
					return getInfinity();
				}
				break;
			case 2:
			case 3:
				if (encoded.length == len + 1) {
					BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 1, len + 1));
					if (!isValidFieldElement(x)) {
						break;
					}
					return decompressPoint(type & 1, x).validate();
				}
				break;
			case 4:
				if (encoded.length == 2 * len + 1) {
					BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 1, len + 1));
					BigInteger y = new BigInteger(1, Arrays.copyOfRange(encoded, len + 1, 2 * len + 1));
					return createPoint(x, y, false);
				}
				break;
			default:
				break;
		}
		throw new IllegalArgumentException("Invalid point encoding");
	}

	/** Whether the two are the same curve: same field and coefficients. */
	public boolean sameAs(CurveParams other) {
		return this == other || (other != null && field.equals(other.field)
				&& coefA.toBigInteger().equals(other.coefA.toBigInteger())
				&& coefB.toBigInteger().equals(other.coefB.toBigInteger()));
	}

	/** What was precomputed for the point under the name, or null. */
	public synchronized PrecomputedData getPrecomputed(CurvePoint point, String name) {
		return point.precomputed == null ? null : point.precomputed.get(name);
	}

	public synchronized void setPrecomputed(CurvePoint point, String name, PrecomputedData data) {
		if (point.precomputed == null) {
			point.precomputed = new java.util.HashMap<>();
		}
		point.precomputed.put(name, data);
	}
}
