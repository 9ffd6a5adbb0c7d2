package libs;

/**
 * Abstract unchecked exception base with no members, so subclasses need no throws clauses.
 */
public abstract class LibraryException5 extends RuntimeException {
}
