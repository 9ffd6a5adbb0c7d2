/*
 * Registers Rijndael services with the given handler: the cipher and key generator classes through
 * MiscUtils.logTwoClasses, and an algorithm-parameters entry naming TeaParameters by class name.
 */
package libs;

public class CipherProvider extends CipherProviderBase {

    @Override
    public final void configure(PathActionHandler cipherActionHandler) {
    	MiscUtils.logTwoClasses(org.bouncycastle.jcajce.provider.symmetric.Rijndael.ECB.class, cipherActionHandler, "Cipher.RIJNDAEL", Rijndael192Cipher.class, "KeyGenerator.RIJNDAEL");
        cipherActionHandler.onPathRenamed("AlgorithmParameters.RIJNDAEL", TeaParameters.class.getName());
    }

}
