/*
 * Builds an SMB2 QUERY_DIRECTORY request that lists every entry using the wildcard pattern. The
 * constructor fixes the structure size and command, and writeBody writes the body fields in wire
 * order.
 */
package libs;

import java.util.Set;

public final class Smb2QueryDirectoryRequest extends SizedSmbRequest {

	public final int flags;
	public final Set attributeSet;
	public final KdfParams searchContext;

	public final String pattern;

	public Smb2QueryDirectoryRequest(final Dialect dialect, final long sessionId, final long treeId,
			final KdfParams searchContext, final int flags, final Set attributeSet,
			final int maxDataSize) {
		super(33, dialect, Command.SMB2_QUERY_DIRECTORY, sessionId, treeId, maxDataSize);

		this.flags = flags;
		this.attributeSet = attributeSet;
		this.searchContext = searchContext;
		pattern = "*";
	}

	@Override
	public final void writeBody(final PacketWriter packet) {
		packet.putUInt16(structureSize);
		packet.putByte((byte) (long) flags);
		packet.putByte((byte) ColorMath.toMask(attributeSet));
		packet.putUInt32(0L);
		searchContext.writeTo(packet);
		packet.putUInt16(96);
		// The name length is in bytes: UTF-16LE uses two per character, so * gives 2.
		packet.putUInt16(pattern.length() * 2);
		final int maxSize = ((PacketHeader) target).credits * 65536;
		// The output length is capped at credits times 65536; one credit, for example, allows at
		// most 65536 bytes.
		packet.putUInt32(Math.min(size, maxSize));
		packet.putString(pattern, Encodings.UTF_16LE);
	}
}
