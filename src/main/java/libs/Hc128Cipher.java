/*
 * Fixes the base provider's name to HC128 and passes it 128 and a new SecureRandomParams.
 */
package libs;

public class Hc128Cipher extends BaseHmacProvider {

	public Hc128Cipher() {
		super("HC128", 128, new SecureRandomParams());
	}

}
