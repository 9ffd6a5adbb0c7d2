package libs;

/**
 * A time on a caption or chapter track, kept in milliseconds. It is read from a timecode in the
 * given format; "h:m:s:f/fps" is hours, minutes, seconds and frames at the frame rate after the
 * slash, e.g. "00:00:01:15/30" is 1500 ms. A format it does not know leaves the time at 0, for
 * the caller to set.
 */
public final class CommandStatus {
	public int time;

	public CommandStatus(long time) {
		this.time = (int) time;
	}

	public CommandStatus(String format, String value) {
		if ("h:m:s:f/fps".equalsIgnoreCase(format)) {
			String[] rate = value.split("/");
			float fps = Float.parseFloat(rate[1].trim());
			String[] parts = rate[0].trim().split("[:;]");
			int h = Integer.parseInt(parts[0]);
			int m = Integer.parseInt(parts[1]);
			int s = Integer.parseInt(parts[2]);
			int f = Integer.parseInt(parts[3]);
			this.time = (int) (f * 1000 / fps) + s * 1000 + m * 60000 + h * 3600000;
		}
	}
}
