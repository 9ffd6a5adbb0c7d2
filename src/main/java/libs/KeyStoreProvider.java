package libs;

public class KeyStoreProvider extends CipherProviderBase {

    @Override
    public final void configure(PathActionHandler registry) {
        MiscUtils.logTwoClasses(BksKeyStore.class, registry, "KeyStore.BKS", BksV1KeyStore.class, "KeyStore.BKS-V1");
        MiscUtils.logClassAndPair(UberKeyStore.class, registry, "KeyStore.BouncyCastle", "Alg.Alias.KeyStore.UBER", "BouncyCastle");
        registry.onPathRenamed("Alg.Alias.KeyStore.BOUNCYCASTLE", "BouncyCastle");
        registry.onPathRenamed("Alg.Alias.KeyStore.spongycastle", "BouncyCastle");
    }
}
