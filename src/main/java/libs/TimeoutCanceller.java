package libs;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

/**
 * The watchdog of a media read in MediaThumbnails: when the read runs past its time, the open
 * descriptor is closed and the signal cancelled, so the blocked reader fails and returns. kind 0
 * guards a frame extraction, 1 a duration lookup.
 */
public final class TimeoutCanceller implements Runnable {
	public final FileEntry7 info;
	public final CancellationSignal signal;
	public final ParcelFileDescriptor[] descriptors;
	public final byte kind;

	public TimeoutCanceller(FileEntry7 info, CancellationSignal signal, ParcelFileDescriptor[] descriptors, byte kind) {
		this.info = info;
		this.signal = signal;
		this.descriptors = descriptors;
		this.kind = kind;
	}

	@Override
	public final void run() {
		Logger3.errorTagged("MediaThumbnails", (kind == 0 ? "Frame read timed out: " : "Duration read timed out: ") + info.path);
		IoUtils.closeQuietly(descriptors[0]);
		try {
			signal.cancel();
		} catch (Throwable ignored) {
		}
	}
}
