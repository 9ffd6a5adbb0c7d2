/*
 * Decorates a TypeProbe: each check asks the delegate first, and only when it says no does it
 * search the file system through listEntries. A hit isn't returned but thrown as FoundException
 * carrying the FileEntry7, so a caller must catch it to get the entry; a miss returns false.
 */
package libs;

import exceptions.FoundException;

public final class PrefixedFilter extends TypeProbe {
    public final AbstractFileSystem resolver;

    public final TypeProbe delegate;
    public final java.lang.String prefix;

    public PrefixedFilter(AbstractFileSystem fileSystem, TypeProbe delegate, java.lang.String prefix) {
        super();
        resolver = fileSystem;
        this.delegate = delegate;
        this.prefix = prefix;
    }

    @Override
    public final boolean isZ42Type(java.lang.String name, boolean path) {
        try {
            TypeProbe inner = delegate;
            if (inner.isZ42Type(name, path)) {
                return true;
            }
            if (path) {
                java.lang.String prefixed = StringUtils2.joinPath(prefix, name);
                FileEntry7 entry = resolver.listEntries(prefixed, inner);
                if (entry != null) {
                    throw new FoundException(entry);
                }
            }
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean isVpType(FileEntry7 entry) {
        try {
            TypeProbe inner = delegate;
            if (inner.isVpType(entry)) {
                return true;
            }
            if (!entry.isDirectory || entry.isVirtual()) {
                return false;
            }
            java.lang.String path = entry.path;
            FileEntry7 found = resolver.listEntries(path, inner);
            if (found != null) {
                throw new FoundException(found);
            }
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean isXlType() {
        return delegate.isXlType();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
