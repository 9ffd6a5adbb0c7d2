package libs;

/**
 * Picks a directory entry during a listing. The entry is the ten values DirectoryListing builds:
 * directory flag, name, size, allocation size, read-only, hidden, system, link target, false and
 * the redirect flag.
 */
public interface EntryMatcher {
    boolean matches(Object[] entry);
}
