package libs;

/**
 * Makes the image disk cache when it is first needed (LazyHolder); null means none could be
 * made.
 */
public interface OperationsProvider {
    FileOperations create();
}
