package libs;

import java.util.regex.Pattern;

/**
 * Patterns for the text of logged errors.
 */
public final class TextPatterns {
    /** The exception class name that leads a trace line, up to and including its colon. */
    public static final Pattern pattern = Pattern.compile("^[\\w.$]+(?:Exception|Error):\\s*");

    private TextPatterns() {
    }
}
