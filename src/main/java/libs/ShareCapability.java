/*
 * Lists SMB2 share capability flags, each a single bit, such as DFS at 0x8. getValue widens the
 * stored int back to long for FlagValue.
 */
package libs;

public enum ShareCapability implements FlagValue {


    SMB2_SHARE_CAP_DFS(0x00000008),
    SMB2_SHARE_CAP_CONTINUOUS_AVAILABILITY(0x00000010),
    SMB2_SHARE_CAP_SCALEOUT(0x00000020),
    SMB2_SHARE_CAP_CLUSTER(0x00000040),
    SMB2_SHARE_CAP_ASYMMETRIC(0x00000080);

    public final int value;

    ShareCapability(final long flags) {
        this.value = (int) flags;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
