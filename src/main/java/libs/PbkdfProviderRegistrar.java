/*
 * Registers PbkdfSpi's class name under the SecretKeyFactory.PBKDF-OPENSSL key through the
 * handler's onPathRenamed.
 */
package libs;

public class PbkdfProviderRegistrar extends CipherProviderBase {
    @Override
    public final void configure(PathActionHandler pathActionHandler) {
        pathActionHandler.onPathRenamed("SecretKeyFactory.PBKDF-OPENSSL", PbkdfSpi.class.getName());
    }
}
