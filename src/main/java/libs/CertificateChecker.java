package libs;

/**
 * Something that checks certificates and reports a failure as a CertificateCauseException.
 */
public interface CertificateChecker {
}
