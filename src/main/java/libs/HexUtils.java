package libs;

/**
 * An int as upper-case hex, zero-padded or cut to its lowest digits.
 */
public final class HexUtils {
	private HexUtils() {
	}

	public static String toHexString(int value, int digits) {
		char[] out = new char[digits];
		for (int i = digits - 1; i >= 0; --i) {
			out[i] = Character.toUpperCase(Character.forDigit(value & 0xF, 16));
			value >>>= 4;
		}
		return new String(out);
	}

	/** Appends the value in hex, digits long, then the separator. */
	public static void appendHex(int value, int digits, StringBuilder sb, String separator) {
		sb.append(toHexString(value, digits)).append(separator);
	}
}
