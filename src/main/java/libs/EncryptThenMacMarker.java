package libs;

/**
 * Marks a MAC (an SSH "-etm" one) that is computed over the encrypted packet instead of the plain
 * one.
 */
public interface EncryptThenMacMarker {
}
