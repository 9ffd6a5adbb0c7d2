package libs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unescaper for backslash escape sequences in strings.
 */
public abstract class StringUnescaper {

	// Handles common escape sequences: \n, \r, \t, and plain escapes like \x
	public static final Pattern escapePattern = java.util.regex.Pattern.compile("\\\\(.)");

	/**
	 * Replaces {@code \n}, {@code \r}, {@code \t} and {@code \x} by their unescaped counterparts.
	 */
	public static java.lang.String unescape(final java.lang.String raw) {
		// The pattern takes exactly one character after each backslash, so a doubled backslash
		// yields one backslash. A trailing lone backslash, or one before a line terminator, is
		// copied unchanged.
		final Matcher matcher = escapePattern.matcher(raw);
		final StringBuilder s = new StringBuilder();

		int idx = 0;
		while (matcher.find()) {
			s.append(raw.substring(idx, matcher.start()));

			final java.lang.String c = matcher.group(1);

			final char unescaped;
			switch (c) {
			case "n": unescaped = '\n'; break;
			case "r": unescaped = '\r'; break;
			case "t": unescaped = '\t'; break;
			// Any other escaped character stands for itself, so backslash-q becomes q.
			default:  unescaped = c.charAt(0); break;
			}
			s.append(unescaped);

			idx = matcher.end();
		}

		// Appends the text after the last escape. With no escapes this is the whole input.
		s.append(raw.substring(idx, raw.length()));

		return s.toString();
	}

}
