package libs;

/**
 * The NTLM settings of an SMB client: the Windows version it announces and whether it signs
 * messages.
 */
public final class NtlmSession {
	public NtlmVersion version;
	public boolean signingEnabled;
}
