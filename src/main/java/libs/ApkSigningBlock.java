package libs;

/**
 * An APK Signing Block found in an APK: where it starts in the file and its bytes, from the
 * leading size field to the magic at its end.
 */
public final class ApkSigningBlock {
	public final byte kind;
	public final long startOffset;
	public final ByteStore contents;

	public ApkSigningBlock(byte kind, long startOffset, ByteStore contents) {
		this.kind = kind;
		this.startOffset = startOffset;
		this.contents = contents;
	}
}
