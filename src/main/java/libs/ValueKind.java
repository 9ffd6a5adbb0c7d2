package libs;

/** The kinds of decoded values that TypedValue tells apart. */
public enum ValueKind {
    EMPTY, SET
}
