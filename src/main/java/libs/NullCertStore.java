/*
 * Abstract CertStoreSpi base whose constructor always passes null store parameters to the
 * superclass.
 */
package libs;

import java.security.cert.CertStoreSpi;

public abstract class NullCertStore extends CertStoreSpi {
    protected NullCertStore() throws java.security.InvalidAlgorithmParameterException {
        super(null);
    }
}
