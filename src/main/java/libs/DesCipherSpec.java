/*
 * Builds the base cipher around a default engine with fixed parameters.
 */
package libs;

public class DesCipherSpec extends BaseCipher {
    public DesCipherSpec() {
        super(new BufferConfig(new DefaultCipher()), 2, 1, 192, 8);
    }
}
