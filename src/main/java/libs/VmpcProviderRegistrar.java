/*
 * Hands the provider the VMPC cipher, key generator and MAC classes with their JCA property keys.
 * It also adds alias keys that pair VMPC and VMPC-MAC with VMPCMAC.
 */
package libs;

public class VmpcProviderRegistrar extends CipherProviderBase {

    @Override
    public final void configure(PathActionHandler provider) {
        MiscUtils.logTwoClasses(org.bouncycastle.jcajce.provider.symmetric.VMPC.Base.class, provider, "Cipher.VMPC", VmpcKeyGenerator.class, "KeyGenerator.VMPC");
        MiscUtils.logClassAndPair(org.bouncycastle.jcajce.provider.symmetric.VMPC.Mac.class, provider, "Mac.VMPCMAC", "Alg.Alias.Mac.VMPC", "VMPCMAC");
        provider.onPathRenamed("Alg.Alias.Mac.VMPC-MAC", "VMPCMAC");
    }

}
