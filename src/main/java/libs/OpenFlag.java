package libs;

/** The pflags of an SFTP OPEN request. */
public enum OpenFlag {
	READ(1), WRITE(2), APPEND(4), CREAT(8), TRUNC(16), EXCL(32);

	public final int mask;

	OpenFlag(int mask) {
		this.mask = mask;
	}
}
