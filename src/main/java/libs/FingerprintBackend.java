package libs;

/**
 * A fingerprint sensor module as AbstractBase uses it: whether the hardware is there, whether a
 * finger is enrolled, and an authentication that reports to callback until signal cancels it.
 */
public interface FingerprintBackend {
    boolean isHardwareDetected();

    boolean hasEnrolledFingerprints();

    void authenticate(CancelableSignal signal, TaggedHolder callback);
}
