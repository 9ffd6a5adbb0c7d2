/*
 * Checked exception that carries a path in a public field and has no message.
 */
package exceptions;

public class RemotePathException extends Exception {

    public final String path;

    public RemotePathException(String str) {
        this.path = str;
    }
}
