package libs;

import java.util.NoSuchElementException;

/**
 * Failures of collection access that fail with the standard exception.
 */
public final class Failures {
    private Failures() {
    }

    /** Throws NoSuchElementException; for a read from an empty queue or an exhausted iterator. */
    public static void noSuchElement() {
        throw new NoSuchElementException();
    }
}
