package libs;

/** Bits of the ShareFlags field of an SMB2 TREE_CONNECT response. */
public enum ShareFlags implements FlagValue {
    SMB2_SHAREFLAG_ENCRYPT_DATA(0x00008000L);

    public final long value;

    ShareFlags(long value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
