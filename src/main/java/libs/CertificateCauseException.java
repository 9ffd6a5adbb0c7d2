/*
 * Wraps a failure as a certificate exception that keeps its own cause field, which getCause
 * returns instead of the superclass's stored cause.
 */
package libs;

public class CertificateCauseException extends java.security.cert.CertificateException {

    public final Throwable cause;

    public CertificateCauseException(CertificateChecker checker, java.lang.String msg, Throwable cause) {
        super(msg);
        this.cause = cause;
    }

    /**
     * Calls the no-argument super constructor, so getMessage yields null here.
     */
    public CertificateCauseException(CertificateChecker checker, Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }

}
