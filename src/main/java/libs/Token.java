package libs;

/**
 * One token of a style-map line, as the tokenizer in AppUtils cuts it: its text, its index in the
 * trimmed line and its kind. LogEntry walks a list of them.
 */
public final class Token {
    public final String value;
    public final int index;
    public final TokenType type;

    public Token(String value, int index, TokenType type) {
        this.value = value;
        this.index = index;
        this.type = type;
    }
}
