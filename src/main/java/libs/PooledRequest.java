/*
 * Holds two request slots and flags; obtain reuses an instance from the shared pool and creates a
 * new one only when the pool yields null.
 */
package libs;

public final class PooledRequest {
	public static final ObjectPool2 pool = new ObjectPool2(20);
	public RequestSlot preInfo;
	public RequestSlot postInfo;
	public int flags;

	public static PooledRequest obtain() {
		final PooledRequest pooled = (PooledRequest) pool.acquire();
		return pooled == null ? new PooledRequest() : pooled;
	}
}
