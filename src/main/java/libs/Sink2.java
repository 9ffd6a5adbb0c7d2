package libs;

/** Marks the file information classes that a query-info request can read back. */
public interface Sink2 {
}
