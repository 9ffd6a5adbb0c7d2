/*
 * Passes the Grainv1 cipher class, its key generator name and the registrar to
 * MiscUtils.logTwoClasses.
 */
package libs;

public class ProviderRegistrar extends CipherProviderBase {
    @Override
    public final void configure(PathActionHandler registar) {
        MiscUtils.logTwoClasses(org.bouncycastle.jcajce.provider.symmetric.Grainv1.Base.class, registar, "Cipher.Grainv1", GrainV1Cipher.class, "KeyGenerator.Grainv1");
    }
}
