package libs;

/**
 * A one-argument function: maps a value to another (a mapper, key extractor or converter).
 */
public interface LongMatcher {
	Object apply(Object input);
}
