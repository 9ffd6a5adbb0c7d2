/*
 * Base for objects fixed as disabled or enabled when they are constructed. checkEnabled throws a
 * StorageErrorException with code 5 for a disabled object.
 */
package libs;

public abstract class Guarded
{
    public final boolean disabled;

    public Guarded(boolean disabled)
    {
        this.disabled = disabled;
    }

    public final void checkEnabled() {
        try {
            if(this.disabled) {
                throw new StorageErrorException((byte)5);
            }
        } catch (Throwable error) {
            // The catch passes the exception on unchanged and undeclared, so callers need no
            // throws clause.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
