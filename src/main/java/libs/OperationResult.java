package libs;

/** A decoded message that tells whether all its required fields were set. */
public interface OperationResult {
    boolean isOk();
}
