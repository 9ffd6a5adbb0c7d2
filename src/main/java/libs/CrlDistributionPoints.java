/*
 * Wraps an ASN.1 sequence of CRL distribution points, returns that sequence as its primitive form,
 * and renders it as text. Each element is first converted to a DistributionPoint, then listed one
 * per indented line under a header.
 */
package libs;

import java.lang.String;

public final class CrlDistributionPoints extends Asn1Object {
	public final Param points;

	public CrlDistributionPoints(Param points) {
		this.points = points;
	}

	@Override
	public final Theme toPrimitive() {
		return points;
	}

	public final String toString() {
		StringBuffer buf = new StringBuffer();
		String sep = LineSeparators.lineSeparator;

		buf.append("CRLDistPoint:");
		buf.append(sep);

		// All elements are converted before any are printed, so one bad element stops the output
		// before any point is printed.
		DistributionPoint[] dp = new DistributionPoint[points.size()];
		for (int i = 0; i != dp.length; i++) {
			Asn1Encodable o = points.getObjectAt(i);
			// Null entries and existing DistributionPoint entries are kept as they are; a null
			// entry prints as "null" below.
			if (o == null || o instanceof DistributionPoint) {
				dp[i] = (DistributionPoint) o;
			} else if (o instanceof Param) {
				// A raw sequence element is wrapped into a DistributionPoint.
				dp[i] = new DistributionPoint((Param) o);
			} else {
				ErrorThrower.throwIllegalArgumentMessage("Invalid DistributionPoint: " + o.getClass().getName());
				return null;
			}
		}

		for (int i = 0; i != dp.length; i++) {
			buf.append("    ");
			buf.append(dp[i]);
			buf.append(sep);
		}

		return buf.toString();
	}
}
