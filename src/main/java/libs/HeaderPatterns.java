package libs;

import java.util.regex.Pattern;

/**
 * Patterns for a Content-Disposition value: disposition splits off the type (group 1) and the
 * parameter list (group 2); parameter finds each name (group 1) and value (group 2), quoted or not.
 */
public final class HeaderPatterns {
    public static final Pattern disposition = Pattern.compile("^\\s*([^;\\s]+)\\s*(?:;\\s*(.*?))?\\s*$", Pattern.DOTALL);
    public static final Pattern parameter = Pattern.compile("([^\\s;=]+)\\s*=\\s*\"?([^\";]*)\"?");

    private HeaderPatterns() {
    }
}
