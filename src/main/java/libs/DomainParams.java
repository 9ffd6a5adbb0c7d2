package libs;

/** EdDSA domain parameters: the curve (suite) that keys are points of. */
public final class DomainParams {
    public final KeySuite suite;

    public DomainParams(KeySuite suite) {
        this.suite = suite;
    }
}
