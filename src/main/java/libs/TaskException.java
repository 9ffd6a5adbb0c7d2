/*
 * Checked exception for task failures that carries only a message.
 */
package libs;

public final class TaskException extends Exception {
    public TaskException(String msg) {
        super(msg);
    }
}
