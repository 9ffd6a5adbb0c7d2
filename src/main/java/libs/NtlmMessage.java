/*
 * Base for NTLM messages that copies the given flags and always adds the NTLM and Unicode
 * negotiation flags; EnumSet.copyOf rejects an empty set that is not an EnumSet.
 */
package libs;

import java.util.EnumSet;
import java.util.Set;

public abstract class NtlmMessage extends ByteOrder2 {
	public final NtlmVersion handler;
	public Set flags;
	public static final EnumSet required = EnumSet.of(NtlmFlag.NTLMSSP_NEGOTIATE_NTLM, NtlmFlag.NTLMSSP_NEGOTIATE_UNICODE);

	public NtlmMessage(Set<NtlmFlag> initialFlags, NtlmVersion handler) {
		super();
		this.flags = EnumSet.copyOf(initialFlags);
		this.flags.addAll(required);
		this.handler = handler;
	}
}
