package libs;

/**
 * Predicate over an Init and its SvgElement, answered by each implementation.
 */
public interface Condition2 {
	boolean matches(Init init, SvgElement args);
}
