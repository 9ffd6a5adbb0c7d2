/*
 * Configures BaseHmacProvider with "DESede3", 192 and a DesEdeKeyGenerator.
 */
package libs;

/** @noinspection unused*/
public class TripleDesCipher extends BaseHmacProvider {
	public TripleDesCipher() {
		super("DESede3", 192, new DesEdeKeyGenerator());
	}
}
