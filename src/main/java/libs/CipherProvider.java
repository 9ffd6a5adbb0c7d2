package libs;

public class CipherProvider extends CipherProviderBase {

    @Override
    public final void registerProviders(PathActionHandler cipherActionHandler) {
    	// Registers the RIJNDAEL cipher and key generator, then its parameter class under the same
    	// algorithm name.
    	ProviderUtils.registerCipher(RijndaelCipher.class, cipherActionHandler, "Cipher.RIJNDAEL", Rijndael192Cipher.class, "KeyGenerator.RIJNDAEL");
        cipherActionHandler.addAlgorithm("AlgorithmParameters.RIJNDAEL", RijndaelParams.class.getName());
    }

}
