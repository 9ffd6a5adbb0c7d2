/*
 * Abstract base that adds nothing to the JDK certificate path builder SPI.
 */
package libs;

import java.security.cert.CertPathBuilderSpi;

public abstract class AbstractCertPathBuilder extends CertPathBuilderSpi {}
