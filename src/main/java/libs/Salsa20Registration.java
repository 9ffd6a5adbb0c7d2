/*
 * Registers Salsa20Cipher under "Cipher.SALSA20" and Salsa20KeyGenerator under
 * "KeyGenerator.SALSA20" through MiscUtils.logTwoClasses.
 */
package libs;

public class Salsa20Registration extends CipherProviderBase {
	@Override
	public final void configure(PathActionHandler pathActionHandler) {
		MiscUtils.logTwoClasses(Salsa20Cipher.class, pathActionHandler, "Cipher.SALSA20", Salsa20KeyGenerator.class, "KeyGenerator.SALSA20");
	}
}
