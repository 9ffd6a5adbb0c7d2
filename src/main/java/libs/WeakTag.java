/*
 * Refers weakly to a ConnectionLease while holding its tag object strongly, so the tag stays
 * reachable after the lease is collected.
 */
package libs;

import java.lang.ref.WeakReference;

public final class WeakTag extends WeakReference
{

	public final Object tag;

	public WeakTag(ConnectionLease conn, Object resource)
	{
		super(conn);
		tag = resource;
	}
}
