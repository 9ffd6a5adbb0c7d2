package libs;

import java.io.OutputStream;

/**
 * Runs when an SCP download stream is closed: ends the channel and gives back the permit that
 * acquireChannel took.
 */
public final class ScpCloseListener implements VarargsPredicate {
	public final SftpFileSystem fs;
	public final OutputStream out;
	public final SessionChannel channel;

	public ScpCloseListener(SftpFileSystem fs, OutputStream out, SessionChannel channel, byte kind) {
		this.fs = fs;
		this.out = out;
		this.channel = channel;
	}

	@Override
	public boolean test(Object... args) {
		IoUtils.closeQuietly(out);
		IoUtils.closeQuietly(channel);
		fs.sessionPermits.release(1);
		return true;
	}
}
