/*
 * A BaseCipher built over a new DefaultCipherSet.
 */
package libs;

public class DefaultProvider extends BaseCipher {

    public DefaultProvider() {
        super(new DefaultCipherSet());
    }

}
