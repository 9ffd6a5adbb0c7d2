package libs;

/**
 * A callback run with any arguments, e.g. to reload a listing once its type filter changed.
 */
public interface ArgsCallback {
    void call(Object[] args);
}
