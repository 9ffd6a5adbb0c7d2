/*
 * Holds a locale-like value made of language, country, variant and a flag, with value-based
 * equality, hashing and a toString that lists the four fields. A static initializer fills a local
 * TreeMap keyed by language code. It puts in Locale objects for fourteen languages and one
 * pipe-separated string of French month abbreviations.
 */
package libs;

import java.lang.Object;
import java.lang.String;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class LocaleMonthNames extends StringBuilders {
	public final String language;
	public final String country;
	public final String variant;
	public final boolean flag;

	static {
		// TreeMap keeps the keys in sorted language-code order, and a later put with the same key
		// replaces the earlier value.
		Map<String, Object> known = new TreeMap<String, Object>();
		Locale loc;

		loc = Locale.ENGLISH;
		known.put(loc.getLanguage(), loc);

		loc = Locale.GERMAN;
		known.put(loc.getLanguage(), loc);

		loc = Locale.ITALIAN;
		known.put(loc.getLanguage(), loc);

		loc = new Locale("es", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("pt", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("da", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("sv", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("no", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("nl", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("ro", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("sq", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("sh", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("sk", "", "");
		known.put(loc.getLanguage(), loc);

		loc = new Locale("sl", "", "");
		known.put(loc.getLanguage(), loc);

		// French is stored as a twelve-entry pipe-separated string rather than a Locale, so the
		// map's values are of mixed types.
		known.put("fr", "jan|f\u00e9v|mar|avr|mai|jun|jui|ao\u00fb|sep|oct|nov|d\u00e9c");
	}

	public LocaleMonthNames(final String language, final String country, final String variant, final boolean flag) {
		this.language = language;
		this.country = country;
		this.variant = variant;
		this.flag = flag;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LocaleMonthNames) {
			final LocaleMonthNames o = (LocaleMonthNames) obj;
			// Each field is compared null-safely: reference equality covers two nulls or the same
			// instance, and String.equals covers the rest.
			return flag == o.flag && (language == o.language || (language != null && language.equals(o.language))) && (country == o.country || (country != null && country.equals(o.country)))
					&& (variant == o.variant || (variant != null && variant.equals(o.variant)));
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		// The flag contributes the Boolean.hashCode constants, 1231 for true and 1237 for false.
		int result = (flag ? 1231 : 1237);
		// A fixed 1237 is mixed in at this step; it moves every hash by the same amount and
		// depends on no field.
		result = PRIME * result + 1237;
		result = PRIME * result + ((language == null) ? 0 : language.hashCode());
		result = PRIME * result + ((country == null) ? 0 : country.hashCode());
		result = PRIME * result + ((variant == null) ? 0 : variant.hashCode());
		// 29791 == 31 * 31 * 31
		return result * 29791;
	}

	@Override
	public String toString() {
		// The values are boxed in field order, so index i lines up with the i-th name below.
		final Object[] result = { language, country, variant, flag };
		String[] names;
		// The literal is never empty, so this always splits into the four names a, b, c and d.
		// Output then looks like LocaleMonthNames[a=en, b=, c=, d=false].
		if ("a;b;c;d".length() == 0) {
			names = new String[0];
		} else {
			names = "a;b;c;d".split(";");
		}
		StringBuilder sb = new StringBuilder(LocaleMonthNames.class.getSimpleName());
		sb.append("[");
		for (int i = 0; i < names.length; i++) {
			sb.append(names[i]);
			sb.append("=");
			sb.append(result[i]);
			if (i != names.length - 1) {
				sb.append(", ");
			}
		}
		return sb.append("]").toString();
	}
}
