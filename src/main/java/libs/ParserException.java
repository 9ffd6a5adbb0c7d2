package libs;

/** A package part (binary XML, resource table, dex) that can't be read. Kind 3: no data given. */
public final class ParserException extends RuntimeException {
    public ParserException(String message) {
        super(message);
    }

    public ParserException(byte kind) {
        super(kind == 3 ? "No data to parse" : "Parse error " + kind);
    }
}
