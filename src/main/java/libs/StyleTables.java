package libs;

import java.util.Hashtable;

/** Builds the subtitle style tables. */
public final class StyleTables {
	/**
	 * Puts style under key and returns a copy of source under newKey, to be changed and put in
	 * turn by the caller.
	 */
	public static Style putAndCopy(Hashtable table, String key, Style style, String newKey, Style source) {
		table.put(key, style);
		return source.copy(newKey);
	}
}
