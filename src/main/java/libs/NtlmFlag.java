package libs;

/**
 * The NTLMSSP negotiate flag bits that NtlmMessage always sets (the same values as ChannelHandle's
 * NTLMSSP_NEGOTIATE_* constants).
 */
public enum NtlmFlag implements FlagValue {
    NTLMSSP_NEGOTIATE_UNICODE(0x00000001L),
    NTLMSSP_NEGOTIATE_NTLM(0x00000200L);

    public final long value;

    NtlmFlag(long value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
