package libs;

import android.os.StatFs;

/**
 * A storage volume the app knows: its root path, its type (2 internal, 3 SD card, 4 USB, 5
 * cloud, 6 document provider), the label shown for it, and what is read from it on demand.
 */
public final class CallerInfo implements Comparable<CallerInfo> {
	public final String path;
	public final int type;
	public final String label;
	public int flags;
	public String uuid;
	public String usbLabel;
	public String origin;
	/** Handed on to the entries listed from the volume. */
	public Object tag;

	public CallerInfo(String path, int type, String label, int flags) {
		this.path = path;
		this.type = type;
		this.label = label;
		this.flags = flags;
	}

	/** Free and total bytes of the file system that holds path (the root when null); null if unreadable. */
	public long[] getSpace(String path) {
		try {
			StatFs stat = new StatFs(path != null ? path : this.path);
			return new long[] { stat.getAvailableBytes(), stat.getTotalBytes() };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Bytes per block of the volume's file system; 0 when it can't be read. */
	public long getBlockSize() {
		try {
			return new StatFs(this.path).getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0L;
		}
	}

	/** Volumes sort by root path. */
	@Override
	public int compareTo(CallerInfo other) {
		return path.compareTo(other.path);
	}
}
