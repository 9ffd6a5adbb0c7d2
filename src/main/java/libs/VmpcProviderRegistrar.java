package libs;

public class VmpcProviderRegistrar extends CipherProviderBase {

    @Override
    public final void configure(AlgorithmRegistry provider) {
        // Both the MAC aliases "VMPC" and "VMPC-MAC" resolve to "VMPCMAC".
        RegistrationHelper.addCipherAndKeyGenerator(VmpcCipher.class, provider, "Cipher.VMPC", VmpcKeyGenerator.class, "KeyGenerator.VMPC");
        RegistrationHelper.addMacAndAlias(VmpcMac.class, provider, "Mac.VMPCMAC", "Alg.Alias.Mac.VMPC", "VMPCMAC");
        provider.addAlgorithm("Alg.Alias.Mac.VMPC-MAC", "VMPCMAC");
    }

}
