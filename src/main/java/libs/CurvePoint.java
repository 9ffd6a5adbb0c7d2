package libs;

/**
 * Base of the points on an elliptic curve. x and y are the raw coordinates and zs the projective
 * ones, as the curve's coordinate system has them (0 affine, 1 homogeneous, 2 Jacobian, 3
 * Jacobian-Chudnovsky, 4 Jacobian-modified, 5 lambda-affine, 6 lambda-projective, 7 skewed); a
 * missing coordinate is the point at infinity. normalize gives the affine form.
 */
public abstract class CurvePoint {
	public static final int COORD_AFFINE = 0;
	public static final int COORD_HOMOGENEOUS = 1;
	public static final int COORD_JACOBIAN = 2;
	public static final int COORD_JACOBIAN_CHUDNOVSKY = 3;
	public static final int COORD_JACOBIAN_MODIFIED = 4;
	public static final int COORD_LAMBDA_AFFINE = 5;
	public static final int COORD_LAMBDA_PROJECTIVE = 6;

	public final CurveParams curve;
	public final FieldElement x;
	public final FieldElement y;
	public final FieldElement[] zs;
	public final boolean withCompression;
	/** Data precomputed for this point, by name (CurveParams.getPrecomputed). */
	public java.util.Map<String, PrecomputedData> precomputed;

	protected CurvePoint(CurveParams curve, FieldElement x, FieldElement y, FieldElement[] zs, boolean withCompression) {
		this.curve = curve;
		this.x = x;
		this.y = y;
		this.zs = zs != null ? zs : new FieldElement[0];
		this.withCompression = withCompression;
	}

	/** Whether the coordinates satisfy the curve's equation; only asked of finite, normalized points. */
	protected abstract boolean satisfiesCurveEquation();

	private int coordinateSystem() {
		return curve == null ? COORD_AFFINE : curve.coordSystem;
	}

	public boolean isInfinity() {
		return x == null || y == null || (zs.length > 0 && zs[0].isZero());
	}

	public boolean isNormalized() {
		int coord = coordinateSystem();
		return coord == COORD_AFFINE || coord == COORD_LAMBDA_AFFINE || isInfinity() || zs[0].isOne();
	}

	public void checkNormalized() {
		if (!isNormalized()) {
			throw new IllegalStateException("point not in normal form");
		}
	}

	/** The affine y coordinate; the point must be normalized. */
	public FieldElement y() {
		checkNormalized();
		return y;
	}

	/** k times this point. */
	public abstract CurvePoint multiply(java.math.BigInteger k);

	/** The same point in affine coordinates (z = 1). */
	public CurvePoint normalize() {
		if (isNormalized()) {
			return this;
		}
		FieldElement zInv = zs[0].invert();
		switch (coordinateSystem()) {
			case COORD_HOMOGENEOUS:
			case COORD_LAMBDA_PROJECTIVE:
				return curve.createRawPoint(x.multiply(zInv), y.multiply(zInv), withCompression);
			case COORD_JACOBIAN:
			case COORD_JACOBIAN_CHUDNOVSKY:
			case COORD_JACOBIAN_MODIFIED: {
				FieldElement zInv2 = zInv.square();
				return curve.createRawPoint(x.multiply(zInv2), y.multiply(zInv2.multiply(zInv)), withCompression);
			}
			default:
				throw new IllegalStateException("not a projective coordinate system");
		}
	}

	/** Throws when the point is not on its curve. */
	public CurvePoint validate() {
		if (!isInfinity() && !normalize().satisfiesCurveEquation()) {
			throw new IllegalStateException("Invalid point coordinates");
		}
		return this;
	}
}
