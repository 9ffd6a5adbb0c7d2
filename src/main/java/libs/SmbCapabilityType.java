package libs;

/** The types of the SMB 3.1.1 negotiate contexts this code reads. */
public enum SmbCapabilityType implements FlagValue {
    SMB2_ENCRYPTION_CAPABILITIES(0x0002),
    SMB2_NETNAME_NEGOTIATE_CONTEXT_ID(0x0005);

    public final int value;

    SmbCapabilityType(int value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
