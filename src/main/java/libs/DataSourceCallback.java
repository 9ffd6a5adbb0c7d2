package libs;

import android.media.MediaDataSource;
import android.os.CancellationSignal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Feeds a file's bytes to MediaMetadataRetriever or MediaExtractor. Reads go through one stream
 * that is reopened at the asked position when the reader jumps; cancelling the signal closes it.
 */
public final class DataSourceCallback extends MediaDataSource {
	public final FileEntry7 info;
	public final CancellationSignal signal;
	/** The thread that asked for the data; an interrupt on it ends the reads. */
	public final Thread owner;
	public InputStream stream;
	public long position = -1;

	public DataSourceCallback(FileEntry7 info, CancellationSignal signal, Thread owner) {
		this.info = info;
		this.signal = signal;
		this.owner = owner;
		signal.setOnCancelListener(new CancelStreamListener(this));
	}

	@Override
	public final synchronized int readAt(long pos, byte[] buffer, int offset, int size) throws IOException {
		if (signal.isCanceled() || owner.isInterrupted()) {
			throw new IOException("cancelled");
		}
		long length = info.size;
		if (length >= 0 && pos >= length) {
			return -1;
		}
		if (size == 0) {
			return 0;
		}
		if (stream == null || position != pos) {
			IoUtils.closeQuietly(stream);
			stream = info.openStream(pos);
			position = pos;
		}
		int read = stream.read(buffer, offset, size);
		if (read > 0) {
			position += read;
		}
		return read;
	}

	@Override
	public final long getSize() {
		return info.size;
	}

	@Override
	public final synchronized void close() {
		IoUtils.closeQuietly(stream);
		stream = null;
		position = -1;
	}
}
