/*
 * Abstract checked exception base whose constructors pass message and cause straight to Exception.
 */
package libs;

public abstract class AppException2 extends Exception {

    public AppException2(java.lang.String message, Exception cause) {
        super(message, cause);
    }

    public AppException2() {
        super();
    }

    public AppException2(java.lang.String message) {
        super(message);
    }
}
