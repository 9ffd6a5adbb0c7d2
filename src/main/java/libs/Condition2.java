package libs;

/**
 * Predicate over an Init and its Args, answered by each implementation.
 */
public interface Condition2 {
	boolean matches(Init init, Args args);
}
