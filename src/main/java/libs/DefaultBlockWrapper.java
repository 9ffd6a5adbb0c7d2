/*
 * Configures the base cipher with a BufferConfig over a DefaultCipherSet and the value 64.
 */
package libs;

public class DefaultBlockWrapper extends BaseCipher {
    public DefaultBlockWrapper() {
        super(new BufferConfig(new DefaultCipherSet()), 64);
    }

}
