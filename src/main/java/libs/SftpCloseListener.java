package libs;

/** Runs when an SFTP download stream is closed: closes its client and gives back its permit. */
public final class SftpCloseListener implements VarargsPredicate {
	public final SftpFileSystem fs;
	public final SftpClient client;

	public SftpCloseListener(SftpFileSystem fs, SftpClient client, byte kind) {
		this.fs = fs;
		this.client = client;
	}

	@Override
	public boolean test(Object... args) {
		fs.releaseSession(client);
		return true;
	}
}
