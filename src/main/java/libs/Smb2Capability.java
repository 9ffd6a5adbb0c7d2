package libs;

/** The global capability bits of an SMB2 NEGOTIATE exchange. */
public enum Smb2Capability implements FlagValue {
    SMB2_GLOBAL_CAP_DFS(0x01L),
    SMB2_GLOBAL_CAP_LEASING(0x02L),
    SMB2_GLOBAL_CAP_LARGE_MTU(0x04L),
    SMB2_GLOBAL_CAP_MULTI_CHANNEL(0x08L),
    SMB2_GLOBAL_CAP_PERSISTENT_HANDLES(0x10L),
    SMB2_GLOBAL_CAP_DIRECTORY_LEASING(0x20L),
    SMB2_GLOBAL_CAP_ENCRYPTION(0x40L);

    public final long value;

    Smb2Capability(long value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
