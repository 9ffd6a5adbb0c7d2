/*
 * Unchecked exception with message, cause, or message-and-cause constructors.
 */
package libs;

public class WrappedException3 extends RuntimeException {

    static {
        // Runs once when the class is loaded; the created RecycleHelper is not kept.
        new RecycleHelper((byte) 8);
    }

    public WrappedException3(java.lang.String str) {
        super(str);
    }

    public WrappedException3(java.lang.String str, Exception exception) {
        super(str, exception);
    }

    public WrappedException3(Throwable th) {
        super(th);
    }
}
