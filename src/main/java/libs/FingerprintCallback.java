package libs;

public class FingerprintCallback {
}
