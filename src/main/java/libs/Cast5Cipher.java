/*
 * Configures its base with the name CAST5, 128 and fresh secure-random parameters.
 */
package libs;

public class Cast5Cipher extends BaseHmacProvider {
	public Cast5Cipher() {
		super("CAST5", 128, new SecureRandomParams());
	}
}
