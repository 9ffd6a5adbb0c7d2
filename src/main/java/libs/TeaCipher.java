/*
 * Binds BaseHmacProvider to the name "TEA", the size 128 and new SecureRandomParams.
 */
package libs;

public class TeaCipher extends BaseHmacProvider {
    public TeaCipher() {
        super("TEA",128, new SecureRandomParams());
    }
}
