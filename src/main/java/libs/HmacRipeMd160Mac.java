/*
 * Sets up BaseHmacProvider for HMACRIPEMD160 with length 160 and SecureRandomParams.
 */
package libs;

public class HmacRipeMd160Mac extends BaseHmacProvider {
    public HmacRipeMd160Mac() {
        super("HMACRIPEMD160", 160, new SecureRandomParams());
    }
}
