/*
 * Exception subtype of AppException2, built with or without a message.
 */
package libs;

public final class ScriptError extends AppException2 {
    public ScriptError(java.lang.String str) {
        super(str);
    }

    public ScriptError() {
        super();
    }
}
