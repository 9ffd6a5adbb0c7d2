/*
 * Contract that turns one throwable into another and returns it.
 */
package libs;

public interface ThrowableMapper {
    Throwable map(Throwable th);
}
