package libs;

import com.fenbemex.ProgressListener;

/**
 * Hears the end of an SFTP upload stream. When the stream owns its client (release), closing the
 * stream closes the client and gives back its permit; otherwise the uploader does that.
 */
public final class SftpWriteListener extends ProgressListener {
	public final SftpFileSystem fs;
	public final boolean release;
	public final SftpClient client;

	public SftpWriteListener(SftpFileSystem fs, boolean release, SftpClient client) {
		this.fs = fs;
		this.release = release;
		this.client = client;
	}

	@Override
	public void onProgressDone(String path, boolean isDirectory) {
		if (release) {
			fs.releaseSession(client);
		}
	}
}
