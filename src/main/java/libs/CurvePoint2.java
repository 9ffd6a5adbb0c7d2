/*
 * Holds two BigInteger coordinates and a bit length as a value type. Equality and hashing use all
 * three fields.
 */
package libs;

import java.math.BigInteger;

public final class CurvePoint2 implements Marker3 {

	public final BigInteger yValue;
	public final BigInteger xValue;
	public final int bitLength;

	/**
	 * The constructor takes y before x.
	 */
	public CurvePoint2(int bitLength, BigInteger yValue, BigInteger xValue) {
		this.xValue = xValue;
		this.yValue = yValue;
		this.bitLength = bitLength;
	}

	@Override
	public final boolean equals(java.lang.Object other) {
		if(!(other instanceof CurvePoint2)) {
			return false;
		} else {
			CurvePoint2 point = (CurvePoint2)other;
			return point.yValue.equals(this.yValue) && point.xValue.equals(this.xValue) && point.bitLength == this.bitLength;
		}
	}

	@Override
	public final int hashCode() {
		// The XOR of the coordinate hashes plus bitLength stays consistent with equals.
		return (this.yValue.hashCode() ^ this.xValue.hashCode()) + this.bitLength;
	}
}
