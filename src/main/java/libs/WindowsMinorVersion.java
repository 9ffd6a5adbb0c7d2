package libs;

/**
 * The Windows product minor version an NTLM client announces (NtlmVersion).
 */
public enum WindowsMinorVersion implements FlagValue {
	WINDOWS_MINOR_VERSION_1(1);

	public final long value;

	private WindowsMinorVersion(long value) {
		this.value = value;
	}

	@Override
	public final long getValue() {
		return this.value;
	}
}
