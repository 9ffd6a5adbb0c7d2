package libs;

/**
 * A fingerprint sensor back end: which sensor it drives, whether the device has one with enrolled
 * fingers, and one authentication that reports to the callback until the signal cancels it.
 */
public interface FingerprintModule {
    int getSensorType();

    boolean isHardwarePresent();

    boolean hasEnrolledFingerprints();

    void authenticate(CancelableSignal cancellationSignal, TaggedHolder callback);
}
