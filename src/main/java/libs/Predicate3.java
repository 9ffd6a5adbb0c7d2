package libs;

/** One SSH client connection as the server's authentication and key checks see it. */
public interface Predicate3 {
}
