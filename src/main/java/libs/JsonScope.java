/*
 * Lists the nesting states a JSON stream can be in, including a name awaiting its value.
 */
package libs;

public enum JsonScope {
    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    EMPTY_OBJECT,
    DANGLING_NAME,
    NONEMPTY_OBJECT,
    EMPTY_DOCUMENT,
    NONEMPTY_DOCUMENT,
    CLOSED;

    private JsonScope() {
    }
}
