/*
 * Picks a host pattern matcher for a text by testing its form in a fixed order, logging through
 * one shared static logger.
 */
package libs;

public abstract class PathMatcherFactory {
	public static final Logger2 log;

	static {
		log = new Logger2(PathMatcherFactory.class.getSimpleName());
	}

	public static NameFilter createMatcher(final java.lang.String text) throws CodedIOException {
		// Order matters: a comma wins first, so "!a,b" gets mode 0 rather than 2; text without *
		// or ? gets mode 1 and wildcards get mode 3.
		if (text.contains(",")) {
			return new HostPatternMatcher((byte) 0, text);
		}
		if (text.startsWith("!")) {
			return new HostPatternMatcher((byte) 2, text);
		}
		// A "|1|" prefix selects hashed hostname matching.
		if (text.startsWith("|1|")) {
			return new HashedHostnameMatcher(text);
		}
		if (!text.contains("*") && !text.contains("?")) {
			return new HostPatternMatcher((byte) 1, text);
		}
		return new HostPatternMatcher((byte) 3, text);
	}
}
