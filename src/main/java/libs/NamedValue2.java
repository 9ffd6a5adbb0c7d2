/*
 * Pairs a name with a size narrowed from long to int; toString shows only the name.
 */
package libs;

public final class NamedValue2
{
	public final java.lang.String name;
	public final int size;

	public NamedValue2(long size, java.lang.String name)
	{
		this.name = name;
		this.size = (int) size;
	}

	@Override
	public final java.lang.String toString()
	{
		return name;
	}

}
