package libs;

/**
 * Holds an array of 16 bit chars.
 */
public final class CharHolder
{
	public AttributeRef owner;
	public char[] chars;

	/**
	 * @return number of bytes to pad
	 */
	public int getPadFlag()
	{
		// Returns 2 when the char count is odd and 0 when it is even or chars is null; 3 chars
		// give (6 + 4) & 2 = 2.
		return chars == null ? 0 : (((chars.length << 1) + 4) & 2);
	}
}
