package libs;

public class VmpcProviderRegistrar extends CipherProviderBase {

    @Override
    public final void configure(PathActionHandler provider) {
        // Both the MAC aliases "VMPC" and "VMPC-MAC" resolve to "VMPCMAC".
        MiscUtils.logTwoClasses(VmpcCipher.class, provider, "Cipher.VMPC", VmpcKeyGenerator.class, "KeyGenerator.VMPC");
        MiscUtils.logClassAndPair(VmpcMac.class, provider, "Mac.VMPCMAC", "Alg.Alias.Mac.VMPC", "VMPCMAC");
        provider.onPathRenamed("Alg.Alias.Mac.VMPC-MAC", "VMPCMAC");
    }

}
