/*
 * Flag values are distinct powers of two, so options can be combined with bitwise OR.
 */
package libs;

public enum ServerOption implements FlagValue {
    ReferralServers(1),
    StorageServers(2),
    TargetFailback(4);

    public final int value;

    ServerOption(long value) {
        this.value = (int) value;
    }

    @Override
    public final long getValue() {
        return value;
    }
}
