package libs;

import java.text.Collator;
import java.util.Comparator;

/**
 * Natural order of names: runs of digits compare by their numeric value, so "file2" comes before
 * "file10"; the text between them compares through the wrapped collator.
 */
public final class CollatorHolder implements Comparator {
	public final Comparator collator;

	public CollatorHolder(Comparator collator) {
		this.collator = collator;
	}

	/**
	 * A collator for the default locale that ignores case but not accents.
	 */
	public static Collator create() {
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);
		return collator;
	}

	@Override
	public int compare(Object first, Object second) {
		String a = String.valueOf(first);
		String b = String.valueOf(second);
		int i = 0;
		int j = 0;
		while (i < a.length() && j < b.length()) {
			boolean digitA = Character.isDigit(a.charAt(i));
			boolean digitB = Character.isDigit(b.charAt(j));
			int endA = runEnd(a, i, digitA);
			int endB = runEnd(b, j, digitB);
			int result;
			if (digitA && digitB) {
				result = compareNumbers(a.substring(i, endA), b.substring(j, endB));
			} else {
				result = collator.compare(a.substring(i, endA), b.substring(j, endB));
			}
			if (result != 0) {
				return result;
			}
			i = endA;
			j = endB;
		}
		return Integer.compare(a.length() - i, b.length() - j);
	}

	private static int runEnd(String s, int start, boolean digits) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return end;
	}

	/**
	 * Compares two digit runs by value without parsing, so runs of any length work; equal values
	 * with more leading zeros sort later.
	 */
	private static int compareNumbers(String a, String b) {
		String x = stripZeros(a);
		String y = stripZeros(b);
		if (x.length() != y.length()) {
			return x.length() < y.length() ? -1 : 1;
		}
		int result = x.compareTo(y);
		return result != 0 ? result : Integer.compare(a.length(), b.length());
	}

	private static String stripZeros(String s) {
		int k = 0;
		while (k < s.length() - 1 && s.charAt(k) == '0') {
			k++;
		}
		return s.substring(k);
	}
}
