package libs;

import java.util.regex.Matcher;

/**
 * Gives the text that replaces one regex match; TextBuffer2.replaceWith calls it for each match.
 */
public interface MatchReplacer {
    String replace(Matcher matcher);
}
