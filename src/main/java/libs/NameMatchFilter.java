package libs;

/**
 * Accepts entries whose name equals the given one, or every entry when
 * {@code matchAll} is set.
 */
public final class NameMatchFilter implements EntryFilter {

    public final java.lang.String name;
    public final boolean matchAll;

    /**
     * Creates a new name filter.
     *
     * @param name     name of the entry to accept
     * @param matchAll if {@code true}, this filter will match any entry
     */
    public NameMatchFilter(final java.lang.String name, final boolean matchAll) {
        this.matchAll = matchAll;
        this.name = name;
    }

    @Override
    public boolean accepts(final ArchiveEntry entry) {
        // matchAll short-circuits before the entry name is read. Otherwise the match is exact and
        // case-sensitive, and a null name never matches.
        return matchAll || (entry.getName().equals(name));
    }

}
