package libs;

import java.util.regex.Pattern;

/** Patterns for values embedded in web pages. */
public final class HtmlPatterns {
    /** A quoted "csrf", "x-page-id" or "BUILD" key with its quoted value (group 2), as page scripts carry them. */
    public static final Pattern TOKEN = Pattern.compile("\"(csrf|x-page-id|BUILD)\"\\s*:\\s*\"([^\"]*)\"");

    private HtmlPatterns() {
    }
}
