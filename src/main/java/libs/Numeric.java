/*
 * A value that can be read both as a BigInteger and as an int.
 */
package libs;

import java.math.BigInteger;

public interface Numeric
{
	public BigInteger bigValue();

	public int intValue();
}
