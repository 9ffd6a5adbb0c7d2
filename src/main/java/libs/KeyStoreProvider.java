/*
 * Registers the BouncyCastle key store implementations, BKS, BKS-V1 and BouncyCastle, with the
 * registry, along with alias names that map onto BouncyCastle.
 */
package libs;

public class KeyStoreProvider extends CipherProviderBase {

    @Override
    public final void configure(PathActionHandler registry) {
        MiscUtils.logTwoClasses(org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi.Std.class, registry, "KeyStore.BKS", org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi.Version1.class, "KeyStore.BKS-V1");
        MiscUtils.logClassAndPair(org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi.BouncyCastleStore.class, registry, "KeyStore.BouncyCastle", "Alg.Alias.KeyStore.UBER", "BouncyCastle");
        registry.onPathRenamed("Alg.Alias.KeyStore.BOUNCYCASTLE", "BouncyCastle");
        registry.onPathRenamed("Alg.Alias.KeyStore.spongycastle", "BouncyCastle");
    }
}
