package libs;

public class HC256Registrar extends CipherProviderBase {
    @Override
    public final void configure(PathActionHandler to) {
        // Registers the HC-256 cipher (Bouncy Castle's) as "Cipher.HC256" and HC256KeyGenerator as "KeyGenerator.HC256".
        MiscUtils.logTwoClasses(org.bouncycastle.jcajce.provider.symmetric.HC256.Base.class,to,"Cipher.HC256",HC256KeyGenerator.class,"KeyGenerator.HC256");
    }

}
