package libs;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The context of one directory listing: the probe the caller handed in, wrapped so that the
 * listing code can hand each entry it finds to accept(). True from accept ends the listing with
 * that entry. The name filters and options are the wrapped probe's.
 * Kind 0 collects the entries into a list, going down through folders on the given file system;
 * kind 1 counts the entries handed on; kind 2 hands them on to the probe as they are.
 */
public final class QueryContext extends TypeProbe {
    public final byte kind;
    public final AbstractFileSystem fs;
    /** The wrapped probe (kinds 1 and 2). Both names are read by the listing code. */
    public final Object filter;
    public final Object probe;
    public final AtomicInteger counter;
    public final ArrayList container;

    public QueryContext(AbstractFileSystem fs, TypeProbe probe) {
        this.kind = 2;
        this.fs = fs;
        this.filter = probe;
        this.probe = probe;
        this.counter = null;
        this.container = null;
    }

    /**
     * Kind 0 takes the file system and the list to fill; kind 1 the probe and the counter.
     */
    public QueryContext(Object first, Object second, byte kind) {
        this.kind = kind;
        if (kind == 0) {
            this.fs = (AbstractFileSystem) first;
            this.container = (ArrayList) second;
            this.filter = null;
            this.counter = null;
        } else {
            this.fs = null;
            this.container = null;
            this.filter = first;
            this.counter = (AtomicInteger) second;
        }
        this.probe = this.filter;
    }

    private TypeProbe inner() {
        return filter instanceof TypeProbe ? (TypeProbe) filter : null;
    }

    /** Hands one found entry on; true ends the listing. */
    @Override
    public boolean accept(FileEntry7 entry) {
        if (kind == 0) {
            PathUtils.collectRecursive(fs, entry, container);
            return false;
        }
        if (counter != null) {
            counter.incrementAndGet();
        }
        TypeProbe p = inner();
        return p != null && p.onEntry(entry);
    }

    @Override
    public boolean isVpType(FileEntry7 entry) {
        return accept(entry);
    }

    @Override
    public boolean accepts(String name, boolean isFolder) {
        TypeProbe p = inner();
        return p == null || p.accepts(name, isFolder);
    }

    @Override
    public boolean hasFilter() {
        TypeProbe p = inner();
        return p != null && p.hasFilter();
    }

    @Override
    public boolean hasNameFilter() {
        TypeProbe p = inner();
        return p != null && p.hasNameFilter();
    }

    @Override
    public boolean isActive() {
        TypeProbe p = inner();
        return p != null && p.isActive();
    }

    @Override
    public boolean canShowDialog() {
        TypeProbe p = inner();
        return p != null && p.canShowDialog();
    }

    @Override
    public boolean checksRoot() {
        TypeProbe p = inner();
        return p != null && p.checksRoot();
    }

    @Override
    public boolean skipsIndex() {
        TypeProbe p = inner();
        return p != null && p.skipsIndex();
    }
}
