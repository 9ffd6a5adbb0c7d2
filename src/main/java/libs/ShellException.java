/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package libs;

public class ShellException extends Exception {
    public ShellException(java.lang.String str, Exception exc) {
        super(str, exc);
    }

    public ShellException(java.lang.String str) {
        super(str);
    }
}
