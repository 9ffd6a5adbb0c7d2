/*
 * Configures the base provider for XTEA with size 128 and SecureRandomParams.
 */
package libs;

public class XteaCipher extends BaseHmacProvider {
    public XteaCipher() {
        super("XTEA", 128, new SecureRandomParams());
    }
}
