/*
 * Only construction is specialised; all MAC work is inherited from BaseHmacProvider.
 */
package libs;

/**
 * HMAC with RIPEMD-256.
 */
public class HmacRipemd256 extends BaseHmacProvider {

    public HmacRipemd256() {
        super("HMACRIPEMD256", 256, new SecureRandomParams());
    }
}
