/*
 * A BaseCipher whose constructor always supplies a new DefaultCipher.
 */
package libs;

public class DefaultConfig extends BaseCipher {
    public DefaultConfig() {
        super(new DefaultCipher());
    }
}
