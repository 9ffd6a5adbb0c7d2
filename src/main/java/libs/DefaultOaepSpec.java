/*
 * Bouncy Castle RSA cipher implementation bound to the standard default OAEP parameter set.
 */
package libs;

import javax.crypto.spec.OAEPParameterSpec;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi;

public class DefaultOaepSpec extends CipherSpi {
    public DefaultOaepSpec() {
        super(OAEPParameterSpec.DEFAULT);
    }
}
