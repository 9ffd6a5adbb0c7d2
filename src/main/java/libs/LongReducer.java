package libs;

import java.util.Collection;
import java.util.function.Function;

/**
 * Throw helpers for failed checks and cancellation, and (as a Function) the byte counts of
 * queued writes: kind 1 takes one write's count, kind 2 sums the counts of all writes.
 */
public final class LongReducer implements Function<Object, Object> {

    public final int kind;

    public LongReducer(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        if (kind == 2) {
            long total = 0;
            for (Object o : (Collection<?>) value) {
                total += ((Number) o).longValue();
            }
            return total;
        }
        return (long) ((Smb2ServerResponse) value).serverMaxSize;
    }

    /** Ends the running job as interrupted. */
    public static void throwInterrupted() {
        throw LongReducer.<RuntimeException>sneaky(new InterruptedException());
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwError(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Reports that a running export stopped on the user's cancel. */
    public static void onCancel() {
        AppLogger.debugTagged("Task", "Cancelled");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
