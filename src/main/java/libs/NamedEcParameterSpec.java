package libs;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public final class NamedEcParameterSpec extends ECParameterSpec {
	
	public final String curveName;
	
	/**
	 * Create a new named curve spec with the given parameters.
	 *
	 * @param curveName the name of the curve.
	 * @param curve the elliptic curve for this parameterSpec.
	 * @param generator the generator for this parameterSpec.
	 * @param order the order for this parameterSpec.
	 * @param cofactor the cofactor for this parameterSpec.
	 */
	public NamedEcParameterSpec(String curveName, EllipticCurve curve, ECPoint generator, BigInteger order, BigInteger cofactor) {
		// intValue() keeps only the low 32 bits, so a cofactor that does not fit in an int is
		// truncated.
		super(curve, generator, order, cofactor.intValue());
		
		this.curveName = curveName;
	}
	
	/**
	 * Create a new named curve spec with the given parameters.
	 *
	 * @param curveName the name of the curve.
	 * @param curveParams the parameters for the curve.
	 * @param generator the generator for this parameterSpec.
	 * @param order the order for this parameterSpec.
	 * @param cofactor the cofactor for this parameterSpec.
	 * @param seed the seed for this parameterSpec.
	 */
	public NamedEcParameterSpec(String curveName, CurveParams curveParams, CurvePoint generator, BigInteger order, BigInteger cofactor, byte[] seed) {
		// The generator is normalized before its coordinates reach the superclass.
		super(createCurve(curveParams, seed), createPoint(generator), order, cofactor.intValue());
		
		this.curveName = curveName;
	}
	
	/**
	 * Creates an elliptic curve based on the curve parameters instance.
	 *
	 * @param params the parameters for the curve.
	 * @param seed the seed used for generation of the params.
	 * @return an elliptic curve based on the curve parameters instance.
	 */
	static EllipticCurve createCurve(CurveParams params, byte[] seed) {
		ECField field = createField(params.field);
		BigInteger a = params.coefA.toBigInteger();
		BigInteger b = params.coefB.toBigInteger();
		// EllipticCurve accepts a null seed and rejects a or b that lie outside the field.
		return new EllipticCurve(field, a, b, seed);
	}
	
	/**
	 * Create an elliptic curve field for the details given.
	 *
	 * @param numeric the field size details
	 * @return the configured field.
	 */
	private static ECField createField(Numeric numeric) {
		if (numeric instanceof BigIntegerWrapper) {
			BigInteger p = numeric.bigValue();
			return new ECFieldFp(p);
		} else {
			// Any non-prime field must be an F2mParams instance, or this cast throws
			// ClassCastException.
			int[] rawExponents = ((F2mParams) numeric).basis.values;
			
			int[] exponents = DeviceInfo.normalize(rawExponents);
			exponents = AppUtils3.dropFirstInts(exponents, exponents.length - 1);
			
			// ECFieldF2m takes the exponents in reverse order
			int[] reverseExponents = new int[exponents.length];
			// ECFieldF2m needs the middle terms in descending order, with one term for a trinomial
			// or three for a pentanomial. For example, {a, b, c} becomes {c, b, a}.
			for (int i = 0, j = reverseExponents.length - 1; j >= 0; i++, j--) {
				reverseExponents[j] = exponents[i];
			}
			// m is taken from the raw array rather than the normalized one. An empty array throws
			// ArrayIndexOutOfBoundsException.
			final int m = rawExponents[rawExponents.length - 1];
			
			return new ECFieldF2m(m, reverseExponents);
		}
	}
	
	/**
	 * Create an {@link ECPoint} instance based on the supplied curve point details, after normalizing it.
	 *
	 * @param pnt the details of the point.
	 * @return an {@link ECPoint} instance.
	 */
	private static ECPoint createPoint(CurvePoint pnt) {
		// Coordinates are read from the normalized copy, never from the point that was passed in.
		CurvePoint point = pnt.normalize();
		point.validate();
		
		BigInteger x = point.x.toBigInteger();
		// x is a field while y is read through a method call.
		BigInteger y = point.y().toBigInteger();
		return new ECPoint(x, y);
	}
	
}
