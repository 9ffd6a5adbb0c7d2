package libs;

/**
 * A device rule: whether it applies to the device the app runs on.
 */
public interface ManufacturerRule {
    boolean matches();
}
