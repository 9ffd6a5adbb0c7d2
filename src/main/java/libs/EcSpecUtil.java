package libs;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Converts between the JCA's elliptic-curve specs (java.security.spec) and this code's curves,
 * points and domain parameters. Only curves over prime fields are read from the JCA form.
 */
public final class EcSpecUtil {

	private EcSpecUtil() {
	}

	public static EllipticCurve toJavaCurve(CurveParams curve) {
		return NamedEcParameterSpec.createCurve(curve, null);
	}

	public static ECParameterSpec toJavaSpec(EllipticCurve curve, EcDomainSpec domain) {
		CurvePoint g = domain.g.normalize();
		return new ECParameterSpec(curve, new ECPoint(g.x.toBigInteger(), g.y().toBigInteger()), domain.n, domain.h.intValue());
	}

	public static CurveParams toCurve(EllipticCurve curve, BigInteger order, int cofactor) {
		if (!(curve.getField() instanceof ECFieldFp)) {
			throw new IllegalArgumentException("only curves over prime fields are supported");
		}
		return new Characteristic2Curve(((ECFieldFp) curve.getField()).getP(), curve.getA(), curve.getB(), order, BigInteger.valueOf(cofactor));
	}

	public static CurvePoint toPoint(ECParameterSpec spec, ECPoint point) {
		return toCurve(spec.getCurve(), spec.getOrder(), spec.getCofactor()).createPoint(point.getAffineX(), point.getAffineY(), false);
	}

	public static EcDomainSpec toDomainSpec(ECParameterSpec spec) {
		CurvePoint g = toPoint(spec, spec.getGenerator());
		return new EcDomainSpec(g.curve, g, spec.getOrder(), BigInteger.valueOf(spec.getCofactor()), spec.getCurve().getSeed());
	}
}
