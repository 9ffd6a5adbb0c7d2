package libs;

/**
 * Constants of the folder lock. deviceSalt is mixed with the device id before hashing, so a lock
 * made on this device can be told apart from one made elsewhere; the locking and the unlocking
 * side must use the same value.
 */
public final class KeyConstants {
    public static final String deviceSalt = "com.fenbemex.lock";

    private KeyConstants() {
    }
}
