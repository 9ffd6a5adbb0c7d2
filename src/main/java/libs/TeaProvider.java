/*
 * Passes TeaCipherSpi, TeaCipher and TeaParameters to the given handler under the Cipher.TEA,
 * KeyGenerator.TEA and AlgorithmParameters.TEA keys.
 */
package libs;

public class TeaProvider extends CipherProviderBase {

    @Override
    public final void configure(PathActionHandler provider) {
        MiscUtils.logTwoClasses(TeaCipherSpi.class, provider, "Cipher.TEA", TeaCipher.class, "KeyGenerator.TEA");
        provider.onPathRenamed("AlgorithmParameters.TEA", TeaParameters.class.getName());
    }
}
