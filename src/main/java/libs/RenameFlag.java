package libs;

/** The flags of an SFTP (version 5 and up) RENAME request. */
public enum RenameFlag {
	OVERWRITE(1), ATOMIC(2), NATIVE(4);

	public final int mask;

	RenameFlag(int mask) {
		this.mask = mask;
	}
}
