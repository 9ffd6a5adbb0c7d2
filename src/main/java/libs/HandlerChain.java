/*
 * Tries each PathResolver in order and returns the first non-null result. The resolver that
 * produced it is cached, and from then on it alone answers every call, even when it returns null.
 */
package libs;

public final class HandlerChain extends PathResolver {
    public PathResolver cached = null;
    public final PathResolver[] handlers;

    public HandlerChain(PathResolver[] handlers) {
        this.handlers = handlers;
    }

    @Override
    public final FileMetadata2 resolve(String s) {
        PathResolver cached = this.cached;
        if (cached != null)
            return cached.resolve(s);
        PathResolver[] handlers = this.handlers;
        for (PathResolver pathResolver : handlers) {
            FileMetadata2 fileMetadata2 = pathResolver.resolve(s);
            if (fileMetadata2 != null) {
                this.cached = pathResolver;
                return fileMetadata2;
            }
        }
        return null;
    }
}
