/*
 * Hands the handler the XSALSA20 cipher and key-generator names with their implementing classes.
 */
package libs;

public class CryptoProviderRegistrar extends CipherProviderBase {
    @Override
    public final void configure(PathActionHandler pathActionHandler) {
        MiscUtils.logTwoClasses(DefaultPool.class, pathActionHandler, "Cipher.XSALSA20", XSalsa20KeyGenerator.class, "KeyGenerator.XSALSA20");
    }
}
