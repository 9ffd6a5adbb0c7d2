package libs;

import java.security.cert.X509Certificate;

/**
 * The trusted CA certificates a certificate chain is cleaned against: finds the trusted
 * certificate that issued and signed the given one, or null.
 */
public interface TrustRootIndex {
    X509Certificate findIssuer(X509Certificate cert);
}
