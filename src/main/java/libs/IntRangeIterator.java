/*
 * Counts from 0 up to and including limit. For limit 2, nextInt returns 0, then 1, then 2 and
 * clears hasMore. A negative limit starts exhausted.
 */
package libs;

public final class IntRangeIterator extends BaseIterator
{
	public final int limit;
	public int next;
	public boolean hasMore;

	public IntRangeIterator(int limit)
	{
		super((byte) 1);
		this.limit = limit;
		this.next = 0;
		this.hasMore = limit >= 0;
	}

	@Override
	public final boolean hasNext()
	{
		return hasMore;
	}

	@Override
	public final int nextInt()
	{
		if (next >= limit)
		{
			hasMore = false;
			return limit;
		}
		return next++;
	}

}
