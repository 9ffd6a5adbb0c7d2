package libs;

/**
 * Tells an address with a scheme ("content://...", "file://...") from a plain path.
 */
public final class PathChecks {

	public static boolean isUri(String path) {
		int colon = path != null ? path.indexOf("://") : -1;
		if (colon <= 0) {
			return false;
		}
		for (int i = 0; i < colon; i++) {
			char c = path.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
				return false;
			}
		}
		return true;
	}
}
