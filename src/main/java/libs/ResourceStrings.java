package libs;

import java.util.Locale;

/**
 * The app's string resources under the name some callers use: LocaleHelper's members, plus the
 * short forms below.
 */
public abstract class ResourceStrings extends LocaleHelper {
    /** Locale that format() is asked for; null follows the app's current locale. */
    public static Locale locale;

    public static String get(int id) {
        return getString(id);
    }

    public static String Add(int id) {
        return getString(id);
    }

    /** The packaged text of the resource, without the downloaded translation overlay. */
    public static String getRaw(int id) {
        return getStringFor(id, fallbackLocale, (Object[]) null);
    }

    public static String format(int id, Locale forLocale, Object... args) {
        return getStringFor(id, forLocale != null ? forLocale : currentLocale, args);
    }
}
