/*
 * Exception with a fixed message, for requiring message signing while authenticated as a guest.
 */
package libs;

public final class GuestSigningException extends WrappedException3 {

    public GuestSigningException() {
        super("Cannot require message signing when authenticating with a guest account");
    }
}
