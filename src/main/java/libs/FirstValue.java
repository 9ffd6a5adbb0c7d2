package libs;

/**
 * The matcher half of a style mapping: tells whether a document element (paragraph, run, table...)
 * is the one the mapping is for.
 */
public interface FirstValue {
	boolean matches(Object element);
}
