/*
 * Passes the name Grain128, size 128 and new SecureRandomParams to the base provider.
 */
package libs;

public class Grain128Cipher extends BaseHmacProvider {
	public Grain128Cipher() {
		super("Grain128", 128, new SecureRandomParams());
	}
}
