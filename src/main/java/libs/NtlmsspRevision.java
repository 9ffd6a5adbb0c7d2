/*
 * Holds one flag constant, NTLMSSP_REVISION_W2K3, whose getValue returns 15 through FlagValue.
 */
package libs;

public enum NtlmsspRevision implements FlagValue {
	NTLMSSP_REVISION_W2K3(15);
	
	public final long value;

	private NtlmsspRevision(long j) {
		this.value = j;
	}

	@Override
	public final long getValue() {
		return this.value;
	}
}
