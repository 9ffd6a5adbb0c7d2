package libs;

/**
 * The Windows version an NTLM client announces in its messages: product major and minor
 * version and the NTLMSSP revision.
 */
public final class NtlmVersion {
    public final WindowsMajorVersion majorVersion;
    public final WindowsMinorVersion minorVersion;
    public final NtlmsspRevision revision;

    public NtlmVersion(WindowsMajorVersion majorVersion, WindowsMinorVersion minorVersion, NtlmsspRevision revision) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.revision = revision;
    }
}
