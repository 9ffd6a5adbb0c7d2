/*
 * Abstract CertPathValidatorSpi subclass that declares no members of its own.
 */
package libs;

import java.security.cert.CertPathValidatorSpi;

public abstract class AbstractCertPathValidator extends CertPathValidatorSpi {
}
