package libs;

/**
 * The check bytes after the random prefix of OpenPGP encrypted data don't repeat it: the
 * passphrase is wrong.
 */
public final class ChecksumMismatchException extends WrappedException2 {
    public ChecksumMismatchException() {
        super("data check failed.");
    }
}
