package libs;

/**
 * A callback that takes any arguments and answers whether it handled them.
 */
public interface VarargsPredicate {
    boolean test(Object... args);

    /** Runs the callback without arguments. */
    default boolean evaluate() {
        return test();
    }
}
