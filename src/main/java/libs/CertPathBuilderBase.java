/*
 * Abstract base for certificate path builder providers; it adds nothing to CertPathBuilderSpi.
 */
package libs;

import java.security.cert.CertPathBuilderSpi;

public abstract class CertPathBuilderBase extends CertPathBuilderSpi {
}
