package libs;

public class FingerprintLookup {
}
