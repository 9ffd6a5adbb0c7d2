package libs;

/**
 * The outcome of one DOCX reading or HTML conversion step: the value built and the warning
 * messages gathered on the way (strings), which callers concatenate into the final result.
 */
public final class ParseResult {
    public final java.lang.Object value;
    public final java.lang.Iterable messages;

    public ParseResult(java.lang.Object value, java.lang.Iterable messages) {
        this.value = value;
        this.messages = messages;
    }
}
