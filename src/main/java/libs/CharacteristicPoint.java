package libs;

import java.math.BigInteger;

/**
 * A point on a curve y^2 = x^3 + a x + b over a prime field, in the curve's coordinate system:
 * affine, homogeneous (x = X/Z, y = Y/Z), Jacobian (x = X/Z^2, y = Y/Z^3) or modified Jacobian
 * (Jacobian with W = a Z^4 kept as the second z). Sums and doublings are done in Jacobian form.
 */
public class CharacteristicPoint extends CurvePoint {

	public CharacteristicPoint(CurveParams curve, FieldElement x, FieldElement y, boolean withCompression) {
		super(curve, x, y, initialZs(curve, x), withCompression);
	}

	public CharacteristicPoint(CurveParams curve, FieldElement x, FieldElement y, FieldElement[] zs, boolean withCompression, byte kind) {
		super(curve, x, y, zs, withCompression);
	}

	private static FieldElement[] initialZs(CurveParams curve, FieldElement x) {
		if (x == null || curve == null) {
			return null;
		}
		FieldElement one = curve.fromBigInteger(BigInteger.ONE);
		switch (curve.coordSystem) {
			case COORD_HOMOGENEOUS:
			case COORD_JACOBIAN:
			case COORD_JACOBIAN_CHUDNOVSKY:
				return new FieldElement[]{one};
			case COORD_JACOBIAN_MODIFIED:
				return new FieldElement[]{one, curve.coefA};
			default:
				return null;
		}
	}

	@Override
	protected boolean satisfiesCurveEquation() {
		FieldElement rhs = x.square().add(curve.coefA).multiply(x).add(curve.coefB);
		return y.square().equals(rhs);
	}

	/** X, Y and Z of this finite point in Jacobian form. */
	private FieldElement[] toJacobian() {
		switch (curve.coordSystem) {
			case COORD_AFFINE:
			case COORD_LAMBDA_AFFINE:
				return new FieldElement[]{x, y, curve.fromBigInteger(BigInteger.ONE)};
			case COORD_HOMOGENEOUS: {
				FieldElement z = zs[0];
				return new FieldElement[]{x.multiply(z), y.multiply(z.square()), z};
			}
			default:
				return new FieldElement[]{x, y, zs[0]};
		}
	}

	/** The point of Jacobian X, Y, Z in this curve's coordinate system. */
	private CurvePoint fromJacobian(FieldElement jx, FieldElement jy, FieldElement jz) {
		if (jz.isZero()) {
			return curve.getInfinity();
		}
		switch (curve.coordSystem) {
			case COORD_AFFINE:
			case COORD_LAMBDA_AFFINE: {
				FieldElement zInv = jz.invert();
				FieldElement zInv2 = zInv.square();
				return curve.createRawPoint(jx.multiply(zInv2), jy.multiply(zInv2.multiply(zInv)), withCompression);
			}
			case COORD_HOMOGENEOUS:
				return curve.createProjectivePoint(jx.multiply(jz), jy, new FieldElement[]{jz.square().multiply(jz)}, withCompression);
			case COORD_JACOBIAN_MODIFIED: {
				FieldElement z2 = jz.square();
				return curve.createProjectivePoint(jx, jy, new FieldElement[]{jz, curve.coefA.multiply(z2.square())}, withCompression);
			}
			default:
				return curve.createProjectivePoint(jx, jy, new FieldElement[]{jz}, withCompression);
		}
	}

	public CurvePoint negate() {
		if (isInfinity()) {
			return this;
		}
		return curve.createProjectivePoint(x, y.negate(), zs, withCompression);
	}

	public CurvePoint twice() {
		if (isInfinity()) {
			return this;
		}
		FieldElement[] p = toJacobian();
		if (p[1].isZero()) {
			return curve.getInfinity();
		}
		FieldElement xx = p[0].square();
		FieldElement yy = p[1].square();
		FieldElement zz = p[2].square();
		FieldElement m = xx.twice().add(xx).add(curve.coefA.multiply(zz.square()));
		FieldElement s = p[0].multiply(yy).twice().twice();
		FieldElement x3 = m.square().subtract(s.twice());
		FieldElement yyyy8 = yy.square().twice().twice().twice();
		FieldElement y3 = m.multiply(s.subtract(x3)).subtract(yyyy8);
		FieldElement z3 = p[1].multiply(p[2]).twice();
		return fromJacobian(x3, y3, z3);
	}

	public CurvePoint add(CurvePoint b) {
		if (isInfinity()) {
			return b;
		}
		if (b.isInfinity()) {
			return this;
		}
		FieldElement[] p = toJacobian();
		FieldElement[] q = ((CharacteristicPoint) curve.importPoint(b)).toJacobian();
		FieldElement z1z1 = p[2].square();
		FieldElement z2z2 = q[2].square();
		FieldElement u1 = p[0].multiply(z2z2);
		FieldElement u2 = q[0].multiply(z1z1);
		FieldElement s1 = p[1].multiply(q[2]).multiply(z2z2);
		FieldElement s2 = q[1].multiply(p[2]).multiply(z1z1);
		FieldElement h = u2.subtract(u1);
		FieldElement r = s2.subtract(s1);
		if (h.isZero()) {
			return r.isZero() ? twice() : curve.getInfinity();
		}
		FieldElement hh = h.square();
		FieldElement hhh = hh.multiply(h);
		FieldElement v = u1.multiply(hh);
		FieldElement x3 = r.square().subtract(hhh).subtract(v.twice());
		FieldElement y3 = r.multiply(v.subtract(x3)).subtract(s1.multiply(hhh));
		FieldElement z3 = p[2].multiply(q[2]).multiply(h);
		return fromJacobian(x3, y3, z3);
	}

	public CurvePoint subtract(CurvePoint b) {
		return b.isInfinity() ? this : add(((CharacteristicPoint) curve.importPoint(b)).negate());
	}

	/** k times this point, by double-and-add from the top bit. */
	public CurvePoint multiply(BigInteger k) {
		if (k.signum() < 0) {
			return ((CharacteristicPoint) negate()).multiply(k.negate());
		}
		CurvePoint r = curve.getInfinity();
		for (int i = k.bitLength() - 1; i >= 0; --i) {
			r = ((CharacteristicPoint) r).twice();
			if (k.testBit(i)) {
				r = ((CharacteristicPoint) r).add(this);
			}
		}
		return r;
	}

	/** The SEC 1 encoding, compressed when the point was made with compression. */
	public byte[] getEncoded() {
		return getEncoded(withCompression);
	}

	public byte[] getEncoded(boolean compressed) {
		if (isInfinity()) {
			return new byte[1];
		}
		CurvePoint n = normalize();
		int len = (curve.getFieldSize() + 7) / 8;
		byte[] xb = AbstractKeyAgreement.toFixedLengthBytes(len, n.x.toBigInteger());
		if (compressed) {
			byte[] out = new byte[len + 1];
			out[0] = (byte) (n.y().testBitZero() ? 3 : 2);
			System.arraycopy(xb, 0, out, 1, len);
			return out;
		}
		byte[] out = new byte[2 * len + 1];
		out[0] = 4;
		System.arraycopy(xb, 0, out, 1, len);
		System.arraycopy(AbstractKeyAgreement.toFixedLengthBytes(len, n.y().toBigInteger()), 0, out, len + 1, len);
		return out;
	}
}
