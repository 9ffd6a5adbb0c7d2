package libs;

/** Bits of the SMB2 header's Flags field. */
public enum PacketFlag implements FlagValue {
    SMB2_FLAGS_ASYNC_COMMAND(0x00000002L),
    SMB2_FLAGS_SIGNED(0x00000008L);

    public final long value;

    PacketFlag(long value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
