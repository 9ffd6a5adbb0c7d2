/*
 * Looks up the issuer certificate of a given X.509 certificate.
 */
package libs;

import java.security.cert.X509Certificate;

public interface IssuerFinder {
    X509Certificate findIssuer(X509Certificate cert);
}
