/*
 * Fixes the parent key factory's algorithm name and sets its numeric argument to 1.
 */
package libs;

public class Pbkdf2KeyFactory extends PBKDF2KeyFactory {

	public Pbkdf2KeyFactory() {
		super("PBKDF2WithHmacSHA1And8bit", 1);
	}
}
