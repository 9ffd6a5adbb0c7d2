package libs;

/**
 * The kinds of token of the selector tokenizer; EOF marks the end of the input.
 */
public enum TokenType {
    IDENTIFIER,
    SYMBOL,
    WHITESPACE,
    STRING,
    UNTERMINATED_STRING,
    INTEGER,
    UNKNOWN,
    EOF
}
