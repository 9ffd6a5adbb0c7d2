package libs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The values of an app package's resources.arsc, by resource id (0xPPTTEEEE), each with the
 * locale of the configuration it comes from ("" for the default one). getValue picks the one of
 * the asked locale, else the default, else the first; a value that is itself a reference
 * ("@0x7f...") is followed once.
 */
public final class ResourceTable {
    /** One value of a resource: the language (and country) of its configuration and the text. */
    public static final class Entry {
        public final String language;
        public final String country;
        public final String value;

        public Entry(String language, String country, String value) {
            this.language = language;
            this.country = country;
            this.value = value;
        }
    }

    public final boolean systemOnly;
    public final HashMap<Integer, ArrayList<Entry>> values = new HashMap<>();

    /** systemOnly: a table for android's own resources, which no package defines here. */
    public ResourceTable(boolean systemOnly) {
        this.systemOnly = systemOnly;
    }

    public void put(int id, Entry entry) {
        ArrayList<Entry> list = values.get(id);
        if (list == null) {
            values.put(id, list = new ArrayList<>());
        }
        list.add(entry);
    }

    /** The text of resource id for locale, or null when the table has no value for it. */
    public String getValue(int id, Locale locale) {
        String value = pick(id, locale);
        if (value != null && value.startsWith("@0x")) {
            try {
                String target = pick((int) Long.parseLong(value.substring(3), 16), locale);
                if (target != null) {
                    return target;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return value;
    }

    private String pick(int id, Locale locale) {
        ArrayList<Entry> list = values.get(id);
        if (list == null || list.isEmpty()) {
            return null;
        }
        Entry fallback = null;
        Entry language = null;
        for (Entry entry : list) {
            if (locale != null && entry.language.equals(locale.getLanguage())) {
                if (entry.country.equals(locale.getCountry())) {
                    return entry.value;
                }
                if (language == null) {
                    language = entry;
                }
            } else if (entry.language.isEmpty() && fallback == null) {
                fallback = entry;
            }
        }
        return language != null ? language.value : fallback != null ? fallback.value : list.get(0).value;
    }
}
