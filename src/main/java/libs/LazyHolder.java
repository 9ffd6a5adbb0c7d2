/*
 * Creates one FileOperations on first use through double-checked locking on a volatile field,
 * falling back to a TypedHelper when the provider returns null, so get never returns null.
 */
package libs;

public final class LazyHolder {
    public final OperationsProvider provider;
    public volatile FileOperations cached;

    public LazyHolder(OperationsProvider lazy) {
        provider = lazy;
    }

    public final FileOperations get() {
        if (cached == null) {
            synchronized (this) {
                if (cached == null) {
                    cached = provider.create();
                }
                if (cached == null) {
                    cached = new TypedHelper((byte) 14, false);
                }
            }
        }
        return cached;
    }
}
