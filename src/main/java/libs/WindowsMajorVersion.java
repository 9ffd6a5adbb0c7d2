package libs;

/**
 * The Windows product major version an NTLM client announces (NtlmVersion).
 */
public enum WindowsMajorVersion implements FlagValue {
	WINDOWS_MAJOR_VERSION_6(6);

	public final long value;

	private WindowsMajorVersion(long value) {
		this.value = value;
	}

	@Override
	public final long getValue() {
		return this.value;
	}
}
