package libs;

import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 UTCTime (tag 0x17): "YYMMDDhhmm[ss]" followed by "Z" or an offset "+hhmm"/"-hhmm".
 */
public final class UtcTimeValue extends Theme {
	public final byte[] time;

	public UtcTimeValue(byte[] time) {
		this.time = time.clone();
	}

	/**
	 * The time with seconds and its zone spelled out: "YYMMDDhhmmssGMT+hh:mm", e.g.
	 * "991231235959Z" gives "991231235959GMT+00:00".
	 */
	public String getTime() {
		String text = new String(time, StandardCharsets.US_ASCII);
		int zone = text.indexOf('Z');
		if (zone < 0) {
			zone = Math.max(text.indexOf('+'), text.indexOf('-'));
		}
		String local = zone < 0 ? text : text.substring(0, zone);
		if (local.length() == 10) {
			local = local + "00";
		}
		if (zone < 0 || text.charAt(zone) == 'Z') {
			return local + "GMT+00:00";
		}
		String offset = text.substring(zone);
		return local + "GMT" + offset.substring(0, 3) + ":" + offset.substring(3);
	}

	@Override
	public boolean isCompatible(Theme other) {
		return other instanceof UtcTimeValue && java.util.Arrays.equals(time, ((UtcTimeValue) other).time);
	}

	@Override
	public void writeTo(Wrapper3 out) {
		out.writeBlock(0x17, time);
	}

	@Override
	public int getTypeCode() {
		int length = time.length;
		int lengthBytes = 1;
		if (length > 127) {
			for (int size = length; size != 0; size >>>= 8) {
				lengthBytes++;
			}
		}
		return 1 + lengthBytes + length;
	}

	@Override
	public boolean isTerminal() {
		return false;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(time);
	}
}
