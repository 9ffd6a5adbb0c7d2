package libs;

public class HC256Registrar extends CipherProviderBase {
    @Override
    public final void configure(PathActionHandler to) {
        // Registers HC256Cipher as "Cipher.HC256" and HC256KeyGenerator as "KeyGenerator.HC256".
        MiscUtils.logTwoClasses(HC256Cipher.class,to,"Cipher.HC256",HC256KeyGenerator.class,"KeyGenerator.HC256");
    }

}
