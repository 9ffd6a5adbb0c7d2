/*
 * Passes the name HMACRIPEMD320, the number 320 and a new SecureRandomParams to its base provider.
 */
package libs;

/**
 * HMAC-RIPEMD320 implementation.
 */
public class HmacRipemd320 extends BaseHmacProvider {

    public HmacRipemd320() {
        super("HMACRIPEMD320", 320, new SecureRandomParams());
    }
}
