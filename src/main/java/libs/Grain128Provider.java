/*
 * Hands the Grain128 cipher and key-generator names, the Bouncy Castle base class and the handler
 * to a shared helper.
 */
package libs;

public class Grain128Provider extends CipherProviderBase {
    @Override
public final void configure(PathActionHandler provider) {
        MiscUtils.logTwoClasses(org.bouncycastle.jcajce.provider.symmetric.Grain128.Base.class, provider, "Cipher.Grain128", Grain128Cipher.class, "KeyGenerator.Grain128");
    }
}
