package libs;

public class TeaProvider extends CipherProviderBase {

    @Override
    public final void registerAlgorithms(PathActionHandler provider) {
        // TEA cipher and TEA key generator entries are registered together in one call.
        ProviderUtils.logTwoClasses(TeaCipherSpi.class, provider, "Cipher.TEA", TeaCipher.class, "KeyGenerator.TEA");
        provider.onPathRenamed("AlgorithmParameters.TEA", TeaParameters.class.getName());
    }
}
