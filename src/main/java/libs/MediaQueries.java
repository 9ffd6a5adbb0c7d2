package libs;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** MediaMetadataRetriever steps of the video thumbnailer (MediaThumbnails). */
public final class MediaQueries {
	/** The retriever class, looked up once by MediaThumbnails. */
	public static Class retrieverClass;

	private MediaQueries() {
	}

	/**
	 * Points the retriever at the file: through fd (at most sizeLimit bytes) when one is open,
	 * else by path, or by URL for a remote entry.
	 */
	public static void setDataSource(Object retriever, FileEntry7 info, CancellationSignal signal, long sizeLimit, ParcelFileDescriptor fd) {
		final MediaMetadataRetriever r = (MediaMetadataRetriever) retriever;
		if (fd != null) {
			r.setDataSource(fd.getFileDescriptor(), 0, sizeLimit);
		} else if (info.isLocal) {
			r.setDataSource(info.path);
		} else {
			r.setDataSource(info.path, new HashMap<String, String>());
		}
	}

	/** The sync frame nearest timeUs scaled to fit width x height, or null once cancelled. */
	public static Bitmap getFrame(Object retriever, AtomicBoolean canceled, long timeUs, int width, int height) {
		if (canceled.get()) {
			return null;
		}
		final MediaMetadataRetriever r = (MediaMetadataRetriever) retriever;
		final Bitmap frame = DeviceInfo.sdkInt() >= 27 ? r.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height) : r.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		return canceled.get() ? null : frame;
	}
}
