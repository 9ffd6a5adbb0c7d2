package libs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One record: a log line queued by AppLogger for its writer thread (level, tag, message and
 * error, stamped when made), or a tagged row of values kept by RecordBuffer and PairStore. Made
 * from a token list, it walks the tokens of a style-map line for the document converter.
 */
public final class LogEntry {
    public final long time = System.currentTimeMillis();
    public final String level, tag, message;
    public final Throwable error;
    public final int id;
    public final Object[] values;
    public final java.util.List<Token> tokens;
    public final Token end;
    /** Index of the next token. */
    public int position;

    public LogEntry(String level, String tag, String message, Throwable error) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.error = error;
        this.id = 0;
        this.values = null;
        this.tokens = null;
        this.end = null;
    }

    public LogEntry(int id, Object... values) {
        this.level = null;
        this.tag = null;
        this.message = null;
        this.error = null;
        this.id = id;
        this.values = values;
        this.tokens = null;
        this.end = null;
    }

    public LogEntry(java.util.List<Token> tokens, Token end) {
        this.level = null;
        this.tag = null;
        this.message = null;
        this.error = null;
        this.id = 0;
        this.values = null;
        this.tokens = tokens;
        this.end = end;
    }

    /** The token at index, or the end token past the last one. */
    public Token peek(int index) {
        return index < tokens.size() ? tokens.get(index) : end;
    }

    /** Takes the next token, which must be of the given type. */
    public Token next(TokenType type) {
        Token token = peek(position);
        if (token.type != type) {
            throw new CodedException(token.index, "Expected " + type + " but got " + token.type);
        }
        position++;
        return token;
    }

    public void skip(TokenType type) {
        next(type);
    }

    /** Takes the next token, which must be of the given type and value. */
    public void expect(TokenType type, String value) {
        Token token = peek(position);
        if (token.type != type || !value.equals(token.value)) {
            throw new CodedException(token.index, "Expected " + type + " '" + value + "' but got " + token.type + " '" + token.value + "'");
        }
        position++;
    }

    /** Takes the next token when it is the symbol value; true when taken. */
    public boolean tryConsume(String value) {
        Token token = peek(position);
        if (token.type == TokenType.SYMBOL && value.equals(token.value)) {
            position++;
            return true;
        }
        return false;
    }

    /** ".id" after an element name: the style id, or EMPTY when there is none. */
    public NullableValue parseStyleId() {
        if (!tryConsume(".")) {
            return NullableValue.EMPTY;
        }
        return new NullableValue(next(TokenType.IDENTIFIER).value);
    }

    /** "[style-name='name']": the style name, or EMPTY when there is none. */
    public NullableValue parseStyleName() {
        if (!tryConsume("[")) {
            return NullableValue.EMPTY;
        }
        expect(TokenType.IDENTIFIER, "style-name");
        expect(TokenType.SYMBOL, "=");
        String name = parseString(next(TokenType.STRING));
        expect(TokenType.SYMBOL, "]");
        return new NullableValue(name);
    }

    /**
     * One HTML element of a style mapping's output path: "h1|h2" gives the names (the first is
     * written out), ".a.b" the class attribute; ":fresh" is read and ignored.
     */
    public ElementTag parseElement() {
        java.util.ArrayList names = new java.util.ArrayList();
        names.add(next(TokenType.IDENTIFIER).value);
        while (tryConsume("|")) {
            names.add(next(TokenType.IDENTIFIER).value);
        }
        StringBuilder classes = new StringBuilder();
        while (tryConsume(".")) {
            if (classes.length() > 0) {
                classes.append(' ');
            }
            classes.append(next(TokenType.IDENTIFIER).value);
        }
        java.util.Map attributes = new java.util.HashMap();
        if (classes.length() > 0) {
            attributes.put("class", classes.toString());
        }
        if (tryConsume(":")) {
            expect(TokenType.IDENTIFIER, "fresh");
        }
        return new ElementTag(names, attributes);
    }

    /** The text of a quoted string token, quotes dropped and backslash escapes undone. */
    public static String parseString(Token token) {
        String quoted = token.value;
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c == '\\' && i + 1 < quoted.length() - 1) {
                c = quoted.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** The line the log writer stores: "MM-dd HH:mm:ss.SSS L/tag: message", then the stack trace. */
    @Override
    public String toString() {
        if (level == null) {
            return id + "=" + java.util.Arrays.toString(values);
        }
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append(level).append('/').append(tag).append(": ").append(message);
        if (error != null) {
            sb.append('\n').append(android.util.Log.getStackTraceString(error));
        }
        return sb.toString();
    }
}
