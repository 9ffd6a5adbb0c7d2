/*
 * Resolves localized text, plurals and string arrays for a chosen locale, and formats dates,
 * times, durations and numbers to match it. Lookups first try XML files under the private
 * "locales" directory (values-<qualifier>/strings.xml, plurals.xml, arrays.xml). Each file is
 * parsed once into a static map, and lookups fall back to Android Resources configured for
 * currentLocale. setLocale picks the locale, drops the parsed maps and the cached Resources, sets
 * the persian and rtl flags and pushes the locale into the app configuration. init also clears the
 * date, number and array caches before calling setLocale, then reloads the media labels. Most
 * formatters are built on first use and kept in static fields, so they reflect the locale that was
 * active when they were built.
 */
package libs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and acts
 * purely as a static holder.
 */
public abstract class LocaleHelper {
    /**
     * Tag passed to every Logger3 call in this class.
     */
    private static final String TAG = "ResHelper";
    /**
     * Captured once at class load, before syncDefaultLocale can change the JVM default, so it
     * keeps the device locale; getDisplayLocale returns it whenever the chosen locale is English.
     */
    public static final Locale systemLocale;
    /**
     * The locale the bundled resources are treated as; when currentLocale equals it, lookups skip
     * the external locale files and go straight to Resources.
     */
    public static final Locale fallbackLocale = Locale.ENGLISH;
    /**
     * Formats in UTC, so a millisecond count under one day prints as elapsed time, e.g. 3723000
     * gives "01:02:03"; used by formatDate.
     */
    public static final SimpleDateFormat timeOnlyFormat;
    /**
     * Filled lazily from R.array.days_long and indexed by Calendar.DAY_OF_WEEK - 1; setLocale
     * keeps it and only init resets it.
     */
    public static String[] daysLong;
    /**
     * Filled lazily from R.array.months_short; indexed by Calendar.MONTH (0-based) or by
     * DateFormatter month minus one (1-based).
     */
    public static String[] monthsShort;
    /**
     * Filled lazily by getUnitNames and reset only by init.
     */
    public static String[] unitNames;
    /**
     * Set by setLocale through parseLocale; init sets it to null just before that call, so no
     * lookup may run in between.
     */
    public static Locale currentLocale;
    /** The same locale as currentLocale, under the name many callers read. */
    public static Locale locale = fallbackLocale;
    /**
     * Alias of fallbackLocale.
     */
    public static final Locale defaultLocale = fallbackLocale;
    /** Caches that callers fill and init clears. */
    public static String emptyDateText;
    /**
     * Reset to null by init together with the other formatters.
     */
    public static LocalizedPluralResources pluralResources;
    public static SimpleDateFormat shortDateFormat;
    public static SimpleDateFormat dateFormat;
    /**
     * Built by getDateTimeFormat with buildDateFormat(true, false), i.e. the locale's short date
     * pattern with a four-digit year plus " HH:mm:ss".
     */
    public static SimpleDateFormat dateTimeFormat;
    /**
     * MEDIUM date with SHORT time in getDisplayLocale(); formatFullDateTime and formatSmartDate
     * both build it on first use and share it.
     */
    public static DateFormat dateTimeInstance;
    /**
     * MEDIUM date in getDisplayLocale(), built on first use by formatTime.
     */
    public static DateFormat dateInstance;
    /**
     * SHORT time in currentLocale, built by formatTimeOnly with the shared number format attached.
     */
    public static DateFormat timeFormat;
    /**
     * Shared NumberFormat for currentLocale; each caller sets its grouping flag before formatting,
     * because the previous caller may have left it either way.
     */
    public static NumberFormat numberFormat;
    /**
     * Plural formatter for fallbackLocale, used by getPluralOrString once the external plurals
     * give no result; rebuilt whenever its locale differs from fallbackLocale.
     */
    public static LocalizedPluralResources formatter;
    /**
     * Resources configured for currentLocale, cached by getResources; setLocale sets it to null so
     * the next call rebuilds it for the new locale.
     */
    public static Resources resources;
    /**
     * Language plus "_" and country when a country is present, e.g. "pt" with "BR" gives "pt_BR"
     * and plain "fa" stays "fa".
     */
    public static String localeTag;
    /**
     * Text of R.string.description, cached by createLocaleItem for marking the active locale's
     * row.
     */
    public static String descriptionCache;
    /**
     * Cached R.string.dir_sign, filled by getDirSign.
     */
    public static String dirSign;
    public static String cachedText;
    /**
     * Contents of arrays.xml keyed by array name; null means not yet loaded, missing file or
     * failed open, and a null map is retried on the next lookup.
     */
    public static ConcurrentHashMap<String, String[]> arrayMap;
    /**
     * Set while parseStringArrays runs; the parser and getStringArrayByName read it to skip a
     * second load.
     */
    public static boolean arraysLoading;
    /**
     * Contents of strings.xml keyed by string name, with the same null semantics as arrayMap.
     */
    public static ConcurrentHashMap<String, String> stringMap;
    public static boolean stringsLoading;
    /**
     * Contents of plurals.xml, keyed by plural name, then by quantity (zero, one, few, many,
     * other).
     */
    public static ConcurrentHashMap<String, Map<String, String>> pluralMap;
    public static boolean pluralsLoading;
    /**
     * Plural category rules for currentLocale; getPluralFromMap sets them while pluralMap is still
     * null, and getPluralForm needs them set.
     */
    public static LocaleRules localeRules;
    /**
     * True for the seven right-to-left language codes tested by isRtlLanguage; set by setLocale.
     */
    public static boolean rtl;
    /**
     * This and the labels below are read by init after setLocale, so they are in the new locale.
     */
    public static String imageLabel;

    static {
        // Used only for timeOnlyFormat, which must print durations without a time zone offset.
        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        systemLocale = Locale.getDefault();
        currentLocale = fallbackLocale;
        descriptionCache = null;
        // currentLocale is English here with no country, so this yields "en".
        localeTag = currentLocale.getLanguage() + (StringUtils.isEmpty(currentLocale.getCountry()) ? "" : "_" + currentLocale.getCountry());
        timeOnlyFormat = new SimpleDateFormat("HH:mm:ss", fallbackLocale);
        timeOnlyFormat.setTimeZone(utcZone);
    }

    /**
     * True when the language is "fa"; switches date output to DateFormatter, the list separator
     * and the time text replacements.
     */
    public static boolean persian;
    public static String audioLabel;
    public static String videoLabel;
    public static String archiveLabel;
    public static String apkLabel;
    public static String documentLabel;
    public static String appLabel;

    /**
     * Passes null arguments, which getStringFor treats as "no formatting".
     */
    public static String getString(int id) {
        return getStringFor(id, currentLocale, (Object[]) null);
    }

    /**
     * Returns the plural text for quantity n. It first tries plurals.xml from the external locale
     * folder, looked up by the resource's entry name, and then falls back to the bundled plurals.
     * For nToken <= 0 it returns null.
     */
    public static String getPluralOrString(int nToken, int n) {
        if (nToken <= 0) {
            return null;
        }
        // The external files hold translations only, so with English active the bundled resources
        // are used directly.
        if (!localesEqual(currentLocale, fallbackLocale)) {
            try {
                String key = getResourceName(nToken);
                String replacement = getPluralFromMap(n, key);
                if (replacement != null) {
                    return replacement;
                }
            } catch (final Throwable ignored) {
            }
        }
        // Rebuilt when missing or when its stored locale no longer matches fallbackLocale; a
        // construction failure is swallowed and the previous value stays.
        if (formatter == null || !localesEqual(fallbackLocale, (Locale) formatter.locale)) {
            try {
                formatter = new LocalizedPluralResources(AppContext.context, fallbackLocale);
            } catch (final Exception ignored) {
            }
        }
        return formatter.getPluralFormatted(nToken, n, n);
    }

    /**
     * Reads <string-array name="..."> elements with their <item> children into a map of name to
     * array. Each item is unescaped with StringUtils.unescapeText. If arraysLoading is already
     * set, it closes the stream, clears the flag and returns null. On a parse error it logs, and
     * the arrays completed before the failure are still returned because the map was created
     * first.
     */
    public static synchronized ConcurrentHashMap<String, String[]> parseStringArrays(InputStream inputStream) {
        ConcurrentHashMap<String, String[]> map = null;
        if (arraysLoading) {
            // The stream is owned here and closed on every path, including this early return.
            IoUtils.closeQuietly(inputStream);
            arraysLoading = false;
            return null;
        }
        try {
            arraysLoading = true;
            map = new ConcurrentHashMap<String, String[]>();
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            String key = null;
            List<String> list = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Each string-array start opens a fresh list, so items are grouped under the
                // nearest preceding array name.
                if (eventType == XmlPullParser.START_TAG && "string-array".equals(parser.getName())) {
                    key = parser.getAttributeValue(null, "name");
                    list = new ArrayList<String>();
                } else if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String str = StringUtils.unescapeText(parser.nextText());
                    // Items that appear before any string-array start have no list and are
                    // dropped.
                    if (list != null) {
                        list.add(str);
                    }
                } else if (eventType == XmlPullParser.END_TAG && "string-array".equals(parser.getName()) &&
                        key != null) {
                    // An array without a name attribute is not stored.
                    map.put(key, list.toArray(new String[0]));
                }
                eventType = parser.next();
            }
        } catch (final Throwable t) {
            Logger3.errorTagged(TAG, StringUtils.stackTraceString(t));
        } finally {
            IoUtils.closeQuietly(inputStream);
            // Cleared in finally so a failed parse does not block later loads.
            arraysLoading = false;
        }
        return map;
    }

    /**
     * Returns the external plural text for key and quantity n. It loads
     * locales/values-<qualifier>/plurals.xml on first use, e.g. pt_BR reads
     * values-pt-rBR/plurals.xml. It returns null for an empty key, a missing file, an unknown key
     * or any failure, and getPluralOrString then falls back to bundled resources.
     */
    public static String getPluralFromMap(int n, String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (pluralMap == null) {
            // Rules are refreshed whenever the map is absent, so they match the locale the file is
            // loaded for.
            localeRules = LocaleRules.forLocale(currentLocale);
            File pluralFile = new File(StringUtils.joinPath(StorageUtils.getFilesFile("locales").getPath(), "values-" + toValuesQualifier(currentLocale) + "/plurals.xml"));
            if (pluralFile.exists() && !pluralsLoading) {
                try {
                    pluralMap = parsePlurals(new FileInputStream(pluralFile));
                } catch (final Throwable ignored) {
                }
            }
        }
        if (pluralMap == null) {
            return null;
        }
        try {
            // A key not in the file gives a null map, which getPluralForm turns into null.
            return getPluralForm(n, pluralMap.get(key));
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns text from the external strings.xml for the current locale, loading it lazily like
     * getPluralFromMap. It returns null when the file or the key is missing.
     */
    public static String getStringFormatted(String key, Object... args) {
        if (stringMap == null) {
            File stringFile = new File(StringUtils.joinPath(StorageUtils.getFilesFile("locales").getPath(), "values-" + toValuesQualifier(currentLocale) + "/strings.xml"));
            if (stringFile.exists() && !stringsLoading) {
                try {
                    stringMap = parseStrings(new FileInputStream(stringFile));
                } catch (final Throwable ignored) {
                }
            }
        }
        if (stringMap == null) {
            return null;
        }
        try {
            if (args != null) {
                // With a missing key the format string is null, String.format throws, and the
                // catch below returns null, so a missing key yields null with or without
                // arguments.
                return String.format(currentLocale, stringMap.get(key), args);
            }
            return stringMap.get(key);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /**
     * Switches to the locale named by str, e.g. "values-fa" or "fa" becomes fa with persian and
     * rtl both true. Only the external maps and the Resources cache are dropped here; the date,
     * number and array caches survive until init clears them.
     */
    public static synchronized void setLocale(String str) {
        currentLocale = parseLocale(str);
        locale = currentLocale;
        localeTag = currentLocale.getLanguage() + (StringUtils.isEmpty(currentLocale.getCountry()) ? "" : "_" + currentLocale.getCountry());
        resources = null;
        stringMap = null;
        pluralMap = null;
        arrayMap = null;
        String language = currentLocale.getLanguage();
        // A locale with no language is treated as English for the persian and rtl flags.
        if (StringUtils.isEmpty(language)) {
            language = "en";
        } else {
            language = language.toLowerCase(Locale.ROOT);
        }
        persian = language.equals("fa");
        rtl = isRtlLanguage(language);
        // Runs last, after currentLocale is set, because it copies that locale into the JVM
        // default and the app configuration.
        applyLocale();
    }

    /**
     * Picks the plural entry for n and formats n into it. A "zero" entry wins for n == 0 whatever
     * the rules say. Otherwise localeRules chooses the category, and a missing "many" entry falls
     * back to "other", e.g. n = 5 under rules giving "many" with only "one" and "other" present
     * uses "other". Any other missing category returns null.
     */
    public static String getPluralForm(int n, Map<String, String> map) {
        if (map == null) {
            return null;
        }
        if (n == 0) {
            String zeroStr = map.get("zero");
            if (zeroStr != null) {
                return String.format(currentLocale, zeroStr, n);
            }
        }
        String pattern = LocaleRules.keyOf(localeRules.categoryOf(n));
        String formatString = map.get(pattern);
        if (formatString == null && "many".equals(pattern)) {
            formatString = map.get("other");
        }
        if (formatString != null) {
            return String.format(currentLocale, formatString, n);
        }
        return null;
    }

    /**
     * Gives a short upper-case label for a past time. It returns "FUTURE" for future times, the
     * less-than-one-minute text, today, yesterday, or a weekday name under 144 hours (6 days).
     * Under 8736 hours (364 days) it gives a short month name, and beyond that the year. With
     * language "fa" the month and year come from DateFormatter instead of Calendar.
     */
    public static String formatRecentDate(long date) {
        DateFormatter dateFormatter = null;
        if ("fa".equals(currentLocale.getLanguage())) {
            dateFormatter = new DateFormatter(date);
        }
        Calendar calendar = Calendar.getInstance(currentLocale);
        calendar.setTimeInMillis(date);
        // Whole minutes elapsed, truncated toward zero, so 59 seconds ago gives 0.
        long minutes = (System.currentTimeMillis() - date) / 1000L / 60L;
        if (minutes < 0L) {
            return "FUTURE";
        }
        if (minutes < 1L) {
            return getPluralOrString(R.plurals.less_than_one_minute, 0).toUpperCase(currentLocale);
        }
        if (DateUtils.isToday(date)) {
            return getString(R.string.today).toUpperCase(currentLocale);
        }
        // Adding one day makes yesterday's time fall on today, which is what isToday checks.
        if (DateUtils.isToday(date + DateUtils.DAY_IN_MILLIS)) {
            return getString(R.string.yesterday).toUpperCase(currentLocale);
        }
        if (minutes < 144 * 60L) {
            String week;
            if (daysLong == null) {
                daysLong = getStringArray(R.array.days_long);
            }
            // DAY_OF_WEEK runs 1 (Sunday) to 7, so Sunday reads index 0 of days_long.
            week = daysLong[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            return week;
        }
        if (minutes < 8736 * 60L) {
            if (monthsShort == null) {
                monthsShort = getStringArray(R.array.months_short);
            }
            String month;
            if (dateFormatter != null) {
                // DateFormatter months are 1-based, unlike Calendar.MONTH, hence the minus one.
                month = monthsShort[dateFormatter.getMonth() - 1];
            } else {
                month = monthsShort[calendar.get(Calendar.MONTH)];
            }
            return month;
        }
        if (dateFormatter != null) {
            return "" + dateFormatter.getYear();
        }
        return "" + calendar.get(Calendar.YEAR);
    }

    /**
     * With persian set, returns the DateFormatter date and the short time separated by a space,
     * with no relative part. Otherwise it uses the MEDIUM date with SHORT time in the display
     * locale, followed by a new line and the relative text from formatRelativeTime when that is
     * not empty.
     */
    public static String formatFullDateTime(long timestamp) {
        String relative = formatRelativeTime(timestamp);
        if (persian) {
            String dateStr = new DateFormatter(timestamp).getFormattedDate();
            String timeStr = formatTimeOnly(timestamp);
            return dateStr + " " + timeStr;
        }
        StringBuilder sb = new StringBuilder();
        if (dateTimeInstance == null) {
            dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getDisplayLocale());
        }
        sb.append(dateTimeInstance.format(timestamp));
        sb.append(!StringUtils.isEmpty(relative) ? StringUtil.prefixed("\n", relative) : "");
        return sb.toString();
    }

    /**
     * Built on first use and then kept, so it stays in the locale active at that time until init
     * clears it.
     */
    public static SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            dateTimeFormat = buildDateFormat(true, false);
        }
        return dateTimeFormat;
    }

    /**
     * Builds a SimpleDateFormat from the locale's SHORT date pattern, widens the year to four
     * digits and appends " HH:mm:ss" unless dateOnly. When not compact, each single-letter m, M,
     * d, D, y or Y field is doubled: "M/d/yy" becomes "MM/dd/yy" and then "MM/dd/yyyy". Compact
     * keeps "M/d/yy" apart from the year, giving "M/d/yyyy". Persian, a non-simple format or any
     * error yields the fixed "yyyy/MM/dd" pattern.
     */
    public static SimpleDateFormat buildDateFormat(boolean compact, boolean dateOnly) {
        try {
            if (persian) {
                return new SimpleDateFormat(dateOnly ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss", getDisplayLocale());
            }
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getDisplayLocale());
            if (!(dateFormat instanceof SimpleDateFormat)) {
                return new SimpleDateFormat(dateOnly ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss", getDisplayLocale());
            }
            String pattern = ((SimpleDateFormat) dateFormat).toPattern();
            StringBuilder sb = new StringBuilder();
            if (!compact) {
                // Doubles single-letter date fields (e.g. "d" -> "dd")
                int count = 0;
                char prev = 'w';
                for (int i = 0; i < pattern.length(); i++) {
                    char ch = pattern.charAt(i);
                    if (ch == 'm' || ch == 'M' || ch == 'd' || ch == 'D' || ch == 'y' || ch == 'Y') {
                        count++;
                        sb.append(ch);
                        prev = ch;
                    } else {
                        // A run of length one has just ended at a non-field character, so the
                        // letter is written a second time.
                        if (count == 1) {
                            sb.append(prev);
                        }
                        count = 0;
                        sb.append(ch);
                    }
                }
                // Handles a single-letter field at the very end of the pattern, which the loop
                // never closes.
                if (count == 1) {
                    sb.append(prev);
                }
                pattern = sb.toString();
            }
            if (!pattern.contains("yyyy")) {
                // Replaces every "yy", so a two-digit year becomes four digits.
                pattern = pattern.replace("yy", "yyyy");
            }
            return new SimpleDateFormat(pattern + (dateOnly ? "" : " HH:mm:ss"), getDisplayLocale());
        } catch (final Throwable ignored) {
        }
        return new SimpleDateFormat(dateOnly ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss", getDisplayLocale());
    }

    /**
     * True only when FeatureFlags2.supportsConfigLocale() holds and the current language is
     * right-to-left; the same flag chooses the Configuration.setLocale path in getResources and
     * applyLocale.
     */
    public static boolean isFeatureEnabled() {
        return FeatureFlags2.supportsConfigLocale() && rtl;
    }

    /**
     * Full date with time from formatSmartDate, then the relative text on a new line when there is
     * one.
     */
    public static String formatDateTime(long timestamp) {
        String relative = formatRelativeTime(timestamp);
        String dateStr = formatSmartDate(timestamp, true, true);
        return dateStr + (!StringUtils.isEmpty(relative) ? StringUtil.prefixed("\n", relative) : "");
    }

    /**
     * Returns Resources for currentLocale and caches them. When
     * FeatureFlags2.supportsConfigLocale() holds, it builds them from a copy of the configuration
     * through createConfigurationContext, leaving the app's own Resources as they are. Otherwise
     * it writes the locale into the shared configuration and calls updateConfiguration. On failure
     * it caches the unlocalized Resources, so no retry happens until setLocale clears the cache.
     */
    public static synchronized Resources getResources() {
        if (resources != null) {
            return resources;
        }
        Resources resources1 = AppContext.context.getResources();
        if (resources1 == null) {
            // Returns null without caching, so the next call tries again.
            return null;
        }
        try {
            Configuration config = resources1.getConfiguration();
            if (FeatureFlags2.supportsConfigLocale()) {
                Configuration configCopy = new Configuration(config);
                configCopy.setLocale(currentLocale);
                Context configContext = AppContext.context.createConfigurationContext(configCopy);
                resources1 = configContext.getResources();
                resources = resources1;
            } else {
                config.locale = currentLocale;
                resources1.updateConfiguration(config, null);
                resources = resources1;
            }
        } catch (final Throwable t) {
            Logger3.errorFormat(TAG, "LOCALE2", StringUtils.stackTraceString(t));
            resources = resources1;
        }
        return resources1;
    }

    /**
     * Makes the JVM default locale equal currentLocale, or English while currentLocale is null.
     * Comparison goes through localesEqual and errors are swallowed.
     */
    public static void syncDefaultLocale() {
        Locale target = currentLocale != null ? currentLocale : fallbackLocale;
        try {
            if (!localesEqual(Locale.getDefault(), target)) {
                Locale.setDefault(target);
            }
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Returns text for tokenId formatted with args. For a non-English locale argument it tries the
     * external strings.xml first, but that file is always the one for currentLocale. It then uses
     * getResources(). It returns null for tokenId <= 0 and "" when every path fails.
     */
    public static String getStringFor(int tokenId, Locale locale, Object... args) {
        if (tokenId <= 0) {
            return null;
        }
        // An empty varargs array counts as no arguments, so the text is returned without a
        // String.format pass and a literal % stays as written.
        if (args != null && args.length == 0) {
            args = null;
        }
        if (locale != null && !localesEqual(fallbackLocale, locale)) {
            try {
                String str = getStringFormatted(getResourceName(tokenId), args);
                if (str != null) {
                    return str;
                }
            } catch (final Throwable ignored) {
            }
        }
        try {
            Resources res = getResources();
            if (res != null) {
                return args != null ? res.getString(tokenId, args) : res.getString(tokenId);
            }
        } catch (final Throwable ignored) {
        }
        return "";
    }

    /**
     * Returns the array for resId from the external arrays.xml when the locale is not English,
     * otherwise from Resources. The entry name is what follows the last "/" of the full resource
     * name, e.g. "pkg:array/days_long" becomes "days_long". It returns null for resId <= 0 or when
     * no Resources are available.
     */
    public static String[] getStringArray(int resId) {
        String[] arr;
        Resources resources1;
        if (resId <= 0) {
            return null;
        }
        resources1 = getResources();
        if (resources1 != null) {
            if (!localesEqual(currentLocale, fallbackLocale)) {
                try {
                    String resName = resources1.getResourceName(resId);
                    arr = getStringArrayByName(resName.substring(resName.lastIndexOf("/") + 1));
                    if (arr != null) {
                        return arr;
                    }
                } catch (final Throwable ignored) {
                }
            }
            arr = resources1.getStringArray(resId);
            return arr;
        }
        return null;
    }

    /**
     * Reads <plurals name="..."> elements into a map of name to (quantity attribute to unescaped
     * text). The loading flag, stream closing and partial-result-on-error rules are the same as in
     * parseStringArrays.
     */
    public static synchronized ConcurrentHashMap<String, Map<String, String>> parsePlurals(InputStream inputStream) {
        if (pluralsLoading) {
            IoUtils.closeQuietly(inputStream);
            pluralsLoading = false;
            return null;
        }
        ConcurrentHashMap<String, Map<String, String>> map = null;
        try {
            pluralsLoading = true;
            map = new ConcurrentHashMap<String, Map<String, String>>();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            String key = null;
            int eventType = parser.getEventType();
            HashMap<String, String> pluralItemMap = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "plurals".equals(parser.getName())) {
                    key = parser.getAttributeValue(null, "name");
                    pluralItemMap = new HashMap<String, String>();
                } else if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // The quantity attribute becomes the key getPluralForm looks up, such as "one"
                    // or "other"; an item without it is stored under a null key.
                    String qty = parser.getAttributeValue(null, "quantity");
                    String str = StringUtils.unescapeText(parser.nextText());
                    if (pluralItemMap != null) {
                        pluralItemMap.put(qty, str);
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("plurals")) {
                    if (key != null) {
                        // The whole quantity map of the plural that just ended is stored; a
                        // plurals element without a name is dropped.
                        map.put(key, pluralItemMap);
                    }
                }
                eventType = parser.next();
            }
        } catch (final Throwable t) {
            Logger3.errorTagged(TAG, StringUtils.stackTraceString(t));
        } finally {
            IoUtils.closeQuietly(inputStream);
            pluralsLoading = false;
        }
        return map;
    }

    /**
     * Maps an operation code to its completed-operation message and formats name into it. Codes 1
     * to 11, 13 and 14 are handled; 12 and any other code return "".
     */
    public static String getResultMessage(int what, String name) {
        int n = 0;
        switch (what) {
            case 14: {
                n = R.string.created_x_files;
                break;
            }
            case 1: {
                n = R.string.copied_x_files;
                break;
            }
            case 2: {
                n = R.string.moved_x_files;
                break;
            }
            case 3: {
                n = R.string.deleted_x_files;
                break;
            }
            case 4: {
                n = R.string.renamed_x_files;
                break;
            }
            case 5: {
                n = R.string.extracted_x_files;
                break;
            }
            case 6: {
                n = R.string.archived_x_files;
                break;
            }
            case 7: {
                n = R.string.encrypted_x_files;
                break;
            }
            case 8: {
                n = R.string.decrypted_x_files;
                break;
            }
            case 9: {
                n = R.string.backed_up_x_files;
                break;
            }
            case 10: {
                n = R.string.restored_x_files;
                break;
            }
            case 11: {
                n = R.string.converted_x_files;
                break;
            }
            case 13: {
                n = R.string.signed_x_files;
                break;
            }
            default:
                return "";
        }
        // name is the only format argument, so getStringFor's non-empty varargs path applies.
        return getStringFor(n, currentLocale, name);
    }

    /**
     * Built once from R.array.units; a null result is retried on the next call.
     */
    public static String[] getUnitNames() {
        if (unitNames == null) {
            unitNames = getStringArray(R.array.units);
        }
        return unitNames;
    }

    /**
     * Created for the locale current at first use; setLocale does not reset it, only init does.
     */
    public static NumberFormat getNumberFormat() {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance(currentLocale);
        }
        return numberFormat;
    }

    /**
     * Reads <string name="..."> elements into a map of name to unescaped text; other elements are
     * ignored. If a string element holds child markup, nextText throws and the parse ends with the
     * entries read so far. The loading flag and stream rules are the same as in parseStringArrays.
     */
    public static synchronized ConcurrentHashMap<String, String> parseStrings(InputStream inputStream) {
        if (stringsLoading) {
            IoUtils.closeQuietly(inputStream);
            stringsLoading = false;
            return null;
        }
        ConcurrentHashMap<String, String> map = null;
        try {
            stringsLoading = true;
            map = new ConcurrentHashMap<String, String>();
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String key;
                if (eventType == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    key = parser.getAttributeValue(null, "name");
                    String str = StringUtils.unescapeText(parser.nextText());
                    if (key != null) {
                        map.put(key, str);
                    }
                }
                eventType = parser.next();
            }
        } catch (final Throwable t) {
            Logger3.errorTagged(TAG, StringUtils.stackTraceString(t));
        } finally {
            IoUtils.closeQuietly(inputStream);
            stringsLoading = false;
        }
        return map;
    }

    /**
     * Resets every locale-dependent cache, switches to the locale named by folder and reloads the
     * media labels. The labels are read after setLocale so they come from the new locale and
     * freshly built Resources.
     */
    public static void init(String folder) {
        formatter = null;
        dirSign = null;
        cachedText = null;
        daysLong = null;
        monthsShort = null;
        unitNames = null;
        // Left null only until setLocale below assigns the parsed locale.
        currentLocale = null;
        dateFormat = null;
        localeTag = null;
        dateTimeFormat = null;
        descriptionCache = null;
        shortDateFormat = null;
        dateTimeInstance = null;
        dateInstance = null;
        timeFormat = null;
        numberFormat = null;
        emptyDateText = null;
        pluralResources = null;
        setLocale(folder);
        imageLabel = getString(R.string.media_image);
        audioLabel = getString(R.string.media_audio);
        videoLabel = getString(R.string.media_video);
        archiveLabel = getString(R.string.media_archive);
        apkLabel = getString(R.string.media_apk);
        documentLabel = getString(R.string.media_document);
        appLabel = getString(R.string.media_app);
    }

    /**
     * Maps an operation code to its in-progress message with str as the format argument. Codes 1
     * to 11 and 13 are handled; 12, 14 and any other code return "".
     */
    public static String getProgressMessage(int category, String str) {
        int n;
        switch (category) {
            case 2: {
                n = R.string.moving_x_files;
                break;
            }
            case 3: {
                n = R.string.deleting_x_files;
                break;
            }
            case 4: {
                n = R.string.renaming_x_files;
                break;
            }
            case 5: {
                n = R.string.extracting_x_files;
                break;
            }
            case 6: {
                n = R.string.archiving_x_files;
                break;
            }
            case 7: {
                n = R.string.encrypting_x_files;
                break;
            }
            case 8: {
                n = R.string.decrypting_x_files;
                break;
            }
            case 9: {
                n = R.string.backing_up_x_files;
                break;
            }
            case 10: {
                n = R.string.restoring_x_files;
                break;
            }
            case 11: {
                n = R.string.converting_x_files;
                break;
            }
            case 13: {
                n = R.string.signing_x_files;
                break;
            }
            case 1: {
                n = R.string.copying_x_files;
                break;
            }
            default:
                return "";
        }
        return getStringFor(n, currentLocale, str);
    }

    /**
     * Returns the entry part of a resource name, e.g. "pkg:string/today" gives "today", which is
     * the key used in the external XML files. Returns "" for resId <= 0, missing Resources or an
     * unknown id, and logs the failure at debug level.
     */
    public static String getResourceName(int resId) {
        if (resId > 0) {
            try {
                Resources res = getResources();
                if (res != null) {
                    String resName = res.getResourceName(resId);
                    if (!StringUtils.isEmpty(resName)) {
                        return resName.substring(resName.lastIndexOf("/") + 1);
                    }
                }
            } catch (final Throwable t) {
                Logger3.debugFormat(TAG, "NO_RES_NAME", resId + " > " + StringUtils.stackTraceString(t));
            }
        }
        return "";
    }

    /**
     * Case-insensitive match against seven codes, covering both "iw" and "he"; language must not
     * be null.
     */
    public static boolean isRtlLanguage(String language) {
        return language.equalsIgnoreCase("fa") ||
                language.equalsIgnoreCase("ar") ||
                language.equalsIgnoreCase("iw") ||
                language.equalsIgnoreCase("ps") ||
                language.equalsIgnoreCase("ur") ||
                language.equalsIgnoreCase("ku") ||
                language.equalsIgnoreCase("he");
    }

    /**
     * Copies currentLocale, or English when it is null, into the JVM default and into the app's
     * configuration. Nothing is updated when the configuration already has that locale. The
     * configuration is pushed through ConfigContextHelper when
     * FeatureFlags2.useConfigContextUpdate() holds, falling back to updateConfiguration if that
     * throws. Failures are logged.
     */
    public static void applyLocale() {
        syncDefaultLocale();
        Resources resources1 = AppContext.context.getResources();
        if (resources1 == null) {
            return;
        }
        Configuration config = resources1.getConfiguration();
        Locale target = currentLocale != null ? currentLocale : fallbackLocale;
        if (config == null) {
            return;
        }
        if (localesEqual(config.locale, target)) {
            return;
        }
        try {
            if (FeatureFlags2.supportsConfigLocale()) {
                config.setLocale(target);
            } else {
                config.locale = target;
            }
            if (FeatureFlags2.useConfigContextUpdate()) {
                try {
                    ConfigContextHelper.createConfigContext(AppContext.context, config);
                } catch (final Throwable t) {
                    resources1.updateConfiguration(config, resources1.getDisplayMetrics());
                }
            } else {
                resources1.updateConfiguration(config, resources1.getDisplayMetrics());
            }
            // Sets the default again after the update so it ends equal to the target, whatever the
            // update did.
            syncDefaultLocale();
        } catch (final Throwable t) {
            Logger3.errorFormat(TAG, "LOCALE", StringUtils.stackTraceString(t));
        }
    }

    /**
     * UTC "HH:mm:ss" of the value, e.g. 3723000 gives "01:02:03"; at 24 hours or more it wraps
     * back to "00".
     */
    public static String formatDate(long timestamp) {
        return timeOnlyFormat.format(timestamp);
    }

    /**
     * Removes the locale folder: the one with the values- prefix first, else the name as given,
     * both under the private locales directory. Returns whether either one was there.
     */
    public static boolean setLocaleFolder(String folderName) {
        File externalLocaleFile = getLocaleFile(folderName);
        if (EncryptionChecker.localRoot.exists(externalLocaleFile.getPath())) {
            FileEntry7 entry = FileUtils.toFileEntry(externalLocaleFile);
            entry.delete();
            return true;
        } else {
            File internalLocaleFile = new File(StorageUtils.getFilesFile("locales"), folderName);
            if (EncryptionChecker.localRoot.exists(internalLocaleFile.getPath())) {
                FileEntry7 entry = FileUtils.toFileEntry(internalLocaleFile);
                entry.delete();
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the toString forms ignoring case, so "en_US" and "en_us" match but "en" and "en_US"
     * do not. Two nulls both become "null" and so match, while null never matches a real locale.
     */
    public static boolean localesEqual(Locale locale1, Locale locale2) {
        String tag1 = "" + locale1;
        String tag2 = "" + locale2;
        return tag1.equalsIgnoreCase(tag2);
    }

    /**
     * Describes a count where x is files and y is folders. It returns the no-item text for null or
     * for both zero, and "" if either is negative. Compact form is "folders/files", e.g. x = 3 and
     * y = 2 gives "2/3", and a zero count stays in the compact text. The long form joins the
     * folder and file plurals with getListSeparator().
     */
    public static String formatCount(Point count, boolean compact) {
        String numBytes;
        if (count == null)
            return getString(R.string.no_item);
        if (count.x < 0 || count.y < 0) {
            numBytes = "";
        } else if (count.x > 0 && count.y > 0) {
            if (compact) {
                numBytes = count.y + "/" + count.x;
            } else {
                numBytes = getPluralOrString(R.plurals.num_folders, count.y) + getListSeparator()
                        + getPluralOrString(R.plurals.num_files, count.x);
            }
        } else if (count.x > 0) {
            if (compact) {
                numBytes = count.y + "/" + count.x;
            } else {
                numBytes = getPluralOrString(R.plurals.num_files, count.x);
            }
        } else if (count.y > 0) {
            if (compact) {
                numBytes = count.y + "/" + count.x;
            } else {
                numBytes = getPluralOrString(R.plurals.num_folders, count.y);
            }
        } else {
            numBytes = getString(R.string.no_item);
        }
        return numBytes;
    }

    /**
     * Returns "N units ago" text. Timestamps at or below five hours after the epoch (18,000,000
     * ms) count as no date and give "", and so do future times. Units grow from minutes to hours,
     * days under 7 days, weeks under 30 days, 30-day months under 365 days, then 365-day years.
     * For example, 45 days is 64800 minutes, which falls in the month range and gives 45 / 30 = 1
     * month.
     */
    public static String formatRelativeTime(long timestamp) {
        if (timestamp <= DateUtils.HOUR_IN_MILLIS * 5) {
            return "";
        }
        long currentTime = System.currentTimeMillis();
        long minutes = (currentTime - timestamp) / 1000L / 60L;
        if (minutes < 0L) {
            return "";
        }
        if (minutes < 1L) {
            return getPluralOrString(R.plurals.less_than_one_minute, 0);
        }
        if (minutes < 60L) {
            return getPluralOrString(R.plurals.num_minutes_ago, (int) minutes);
        }
        if (minutes < 24 * 60L) {
            return getPluralOrString(R.plurals.num_hours_ago, (int) (minutes / 60L));
        }
        if (minutes < 7 * 24 * 60L) {
            return getPluralOrString(R.plurals.num_days_ago, (int) (minutes / 24L / 60L));
        }
        if (minutes < 30 * 24 * 60L) {
            return getPluralOrString(R.plurals.num_weeks_ago, (int) (minutes / 24L / 60L / 7L));
        }
        if (minutes < 365 * 24 * 60L) {
            return getPluralOrString(R.plurals.num_months_ago, (int) (minutes / 24L / 60L / 30L));
        }
        return getPluralOrString(R.plurals.num_years_ago, (int) (minutes / 24L / 60L / 365L));
    }

    /**
     * Formats a timestamp for lists. It returns the empty-date text for timestamp <= 0. Next it
     * tries Persian DateFormatter output, then the user format from AppImpl.storage. With fullDate
     * it gives a full localized date, optionally with time. Otherwise it gives relative text for
     * the last day, a weekday within a week, or month and day with a year suffix when the year
     * differs from the current one.
     */
    public static String formatSmartDate(long timestamp, boolean fullDate, final boolean addTime) {
        String dateStr = null;
        if (timestamp <= 0L) {
            return getString(R.string.empty_date);
        }
        DateFormatter dateFormatter = null;
        if (persian) {
            dateFormatter = new DateFormatter(timestamp);
        }
        // With persian set, the DateFormatter date is used whenever a full date is asked for or a
        // user format exists, so the user format never applies to Persian.
        if (dateFormatter != null && (fullDate || AppImpl.storage.getDateFormat() != null)) {
            return dateFormatter.getFormattedDate().concat(addTime ? " " + formatTimeOnly(timestamp) : "");
        }
        if (AppImpl.storage.getDateFormat() != null) {
            try {
                dateStr = AppImpl.storage.getDateFormat().format(timestamp);
                if (addTime) {
                    return dateStr;
                }
                // Drops the time part after the last space before the last colon
                int colonIndex = dateStr.lastIndexOf(':');
                if (colonIndex > 0) {
                    int spaceIndex = dateStr.lastIndexOf(' ', colonIndex - 1);
                    if (spaceIndex > 0) {
                        return dateStr.substring(0, spaceIndex);
                    }
                }
                return dateStr;
            } catch (final Throwable t) {
                // After logging, control falls through to the default formatting below.
                Logger3.errorTagged(TAG, StringUtils.stackTraceString(t) + " datetime:" + dateStr + " " + addTime);
            }
        }
        if (fullDate) {
            String shortDate;
            if (!addTime) {
                // formatTime with false ignores the user format and gives the MEDIUM date only.
                shortDate = formatTime(timestamp, false);
            } else {
                if (dateTimeInstance == null) {
                    dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getDisplayLocale());
                }
                shortDate = dateTimeInstance.format(timestamp);
            }
            return shortDate;
        } else {
            Calendar cal = Calendar.getInstance(currentLocale);
            cal.setTimeInMillis(timestamp);
            Calendar now = Calendar.getInstance(currentLocale);
            now.setTimeInMillis(System.currentTimeMillis());
            long minutes = (now.getTimeInMillis() - timestamp) / 1000L / 60L;
            if (minutes < 0L) {
                // Future times get a plain date rather than relative text.
                return dateFormatter != null ? dateFormatter.getFormattedDate() : formatTime(timestamp, false);
            }
            if (minutes < 1L) {
                return getPluralOrString(R.plurals.less_than_one_minute, 0);
            }
            if (minutes < 60L) {
                return getPluralOrString(R.plurals.num_minutes_ago, (int) minutes);
            }
            if (minutes < 24 * 60L) {
                // From one hour to a day, the hours text is followed by the clock time when
                // addTime is set.
                return getPluralOrString(R.plurals.num_hours_ago, (int) (minutes / 60L)) + (addTime ? getListSeparator() + formatTimeOnly(timestamp) : "");
            }
            if (minutes < 7 * 24 * 60L) {
                if (daysLong == null) {
                    daysLong = getStringArray(R.array.days_long);
                }
                String dayName = daysLong[cal.get(Calendar.DAY_OF_WEEK) - 1] + (addTime ? getListSeparator() + formatTimeOnly(timestamp) : "");
                return dayName;
            } else {
                // Both years come from the same calendar, DateFormatter for Persian and Calendar
                // otherwise, so they are comparable.
                int year = dateFormatter != null ? dateFormatter.getYear() : cal.get(Calendar.YEAR);
                int currentYear = dateFormatter != null ? new DateFormatter(now.getTimeInMillis()).getYear() : now.get(Calendar.YEAR);
                // The year is shown only when it differs from the current year, written without
                // grouping.
                String yearSuffix = year != currentYear ? formatPlainNumber(year) : "";
                // All three ranges call formatDateParts with the same arguments, so the output
                // does not depend on which range applies.
                return minutes < 30 * 24 * 60L ? formatDateParts(cal, dateFormatter, timestamp, yearSuffix, addTime) :
                        minutes < 365 * 24 * 60L ? formatDateParts(cal, dateFormatter, timestamp, yearSuffix, addTime) :
                                formatDateParts(cal, dateFormatter, timestamp, yearSuffix, addTime);
            }
        }
    }

    /**
     * Turns grouping off on the shared format, so 12345 prints as "12345" rather than "12,345" in
     * grouping locales; the flag stays off for later callers.
     */
    public static String formatPlainNumber(int number) {
        getNumberFormat().setGroupingUsed(false);
        return getNumberFormat().format(number);
    }

    /**
     * Sets the shared format's grouping flag to useGrouping and leaves it that way.
     */
    public static String formatNumber(long number, boolean useGrouping) {
        getNumberFormat().setGroupingUsed(useGrouping);
        return getNumberFormat().format(number);
    }

    /**
     * Rewrites each digit of text through the shared number format, one character at a time, so
     * digits take the locale's digit shapes while other characters, such as letters and dots in
     * "v2.10", stay as they are. Text is returned unchanged when empty or when the language is
     * "en".
     */
    public static String localizeDigits(String text) {
        if (StringUtils.isEmpty(text) || "en".equalsIgnoreCase(currentLocale.getLanguage())) {
            return text;
        }
        getNumberFormat().setGroupingUsed(true);
        StringBuilder localized = new StringBuilder();
        for (char ch : text.toCharArray()) {
            String charStr = "" + ch;
            if (TextUtils.isDigitsOnly(charStr)) {
                localized.append(getNumberFormat().format(Integer.parseInt(charStr)));
            } else {
                localized.append(charStr);
            }
        }
        return localized.toString();
    }

    /**
     * Same digit rewrite as localizeDigits using the caller's format. It turns on that format's
     * grouping and still decides by currentLocale's language, not the format's.
     */
    public static String localizeDigitsWith(String text, NumberFormat format) {
        if (StringUtils.isEmpty(text) || "en".equalsIgnoreCase(currentLocale.getLanguage())) {
            return text;
        }
        format.setGroupingUsed(true);
        StringBuilder localized = new StringBuilder();
        for (char ch : text.toCharArray()) {
            String charStr = "" + ch;
            if (TextUtils.isDigitsOnly(charStr)) {
                localized.append(format.format(Integer.parseInt(charStr)));
            } else {
                localized.append(charStr);
            }
        }
        return localized.toString();
    }

    /**
     * Formats a second count coarsely. From 7 days it gives whole weeks ("1w" for 8 days), from 1
     * day whole days, and otherwise hours, minutes and seconds. Examples: 3725 gives "1h 2m "
     * (seconds dropped once hours show), 120 gives "2m ", 45 gives "45s" and 0 gives "0s". Numbers
     * use formatNumber without grouping.
     */
    public static String formatDuration(long totalSeconds) {
        StringBuilder builder = new StringBuilder();
        long totalMinutes = totalSeconds / 60L;
        long totalHours = totalMinutes / 60L;
        long days = totalHours / 24L;
        long weeks = days / 7L;
        if (weeks > 0L) {
            return builder.append(formatNumber(weeks, false)).append("w").toString();
        }
        if (days > 0L) {
            return builder.append(formatNumber(days, false)).append("d").toString();
        }
        // Seconds left after whole hours, split below into minutes and seconds.
        long remainingSeconds = totalSeconds - totalHours * 3600L;
        long remainingMinutes = remainingSeconds / 60L;
        long seconds = remainingSeconds - remainingMinutes * 60L;
        if (totalHours > 0L) {
            builder.append(formatNumber(totalHours, false));
            builder.append("h ");
        }
        if (remainingMinutes > 0L) {
            builder.append(formatNumber(remainingMinutes, false));
            builder.append("m ");
        }
        // Seconds appear only when there are no hours, either because they are non-zero or because
        // nothing else would be printed.
        if ((totalHours == 0L && seconds > 0L) || (totalHours == 0L && remainingMinutes == 0L)) {
            builder.append(formatNumber(seconds, false));
            builder.append("s");
        }
        return builder.toString();
    }

    /**
     * Persian uses a different separator character; both forms end with a space.
     */
    public static String getListSeparator() {
        return persian ? "\u060c " : ", ";
    }

    /**
     * Returns the named array from the external arrays.xml for currentLocale, loading it lazily
     * like getPluralFromMap. It returns null when the file or the name is missing.
     */
    public static String[] getStringArrayByName(String key) {
        if (arrayMap == null) {
            File arrayFile = new File(StringUtils.joinPath(StorageUtils.getFilesFile("locales").getPath(), "values-" + toValuesQualifier(currentLocale) + "/arrays.xml"));
            if (arrayFile.exists() & !arraysLoading) {
                try {
                    arrayMap = parseStringArrays(new FileInputStream(arrayFile));
                } catch (final Throwable ignored) {
                }
            }
        }
        if (arrayMap == null) {
            return null;
        }
        try {
            return arrayMap.get(key);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /**
     * An English choice keeps the device locale for date formats, so English text still follows
     * the device's date conventions.
     */
    public static Locale getDisplayLocale() {
        return !localesEqual(currentLocale, fallbackLocale) ? currentLocale : systemLocale;
    }

    /**
     * Formats milliseconds as [HH:]MM:SS with two-digit fields. For example, 3723000 gives
     * "01:02:03" and 65000 gives "01:05". Hours appear only when non-zero and print in full past
     * 99.
     */
    public static String formatClock(long durationMs) {
        long totalSeconds = durationMs / 1000L;
        long totalMinutes = totalSeconds / 60L;
        long totalHours = totalMinutes / 60L;
        long remainingSeconds = totalSeconds - totalHours * 3600L;
        long remainingMinutes = remainingSeconds / 60L;
        long seconds = remainingSeconds - remainingMinutes * 60L;
        StringBuilder clock = new StringBuilder();
        if (totalHours > 0L) {
            if (totalHours < 10L) {
                clock.append('0');
            }
            clock.append(totalHours);
            clock.append(":");
        }
        if (remainingMinutes < 10L) {
            clock.append('0');
        }
        clock.append(remainingMinutes);
        clock.append(":");
        if (seconds < 10L) {
            clock.append('0');
        }
        clock.append(seconds);
        return clock.toString();
    }

    /**
     * Cached on first call; init clears it, setLocale does not.
     */
    public static String getDirSign() {
        if (dirSign == null) {
            dirSign = getString(R.string.dir_sign);
        }
        return dirSign;
    }

    /**
     * Returns the locale's own name and its English name, both capitalized; "fa" returns a fixed
     * pair. The JVM default is set to currentLocale before and, through finally, after the lookup,
     * even when getDisplayName throws.
     */
    public static String[] getLocaleNames(Locale locale) {
        if (locale.getLanguage().equals("fa")) {
            return new String[]{"\u067e\u0627\u0631\u0633\u06cc", "Persian"};
        }
        try {
            syncDefaultLocale();
            String[] names = new String[]{
                    StringUtils.capitalize(locale.getDisplayName(locale)),
                    StringUtils.capitalize(locale.getDisplayName(fallbackLocale))
            };
            return names;
        } finally {
            syncDefaultLocale();
        }
    }

    /**
     * Builds the Android resource folder qualifier: language lower case, plus "-r" and the
     * upper-case country when present, e.g. pt with BR gives "pt-rBR". A null locale gives "null".
     */
    public static String toValuesQualifier(Locale locale) {
        if (locale == null) {
            return "null";
        }
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        String country = locale.getCountry();
        if (!StringUtils.isEmpty(country)) {
            return language + "-r" + country.toUpperCase(Locale.ROOT);
        }
        return language;
    }

    /**
     * Builds "day month" for Persian from DateFormatter and "month day" otherwise from Calendar.
     * It then adds the separator and yearSuffix when that is non-empty, and the separator and
     * short time when addTime is set. For example, January 5 with no suffix and no time gives the
     * first months_short entry followed by " 5".
     */
    public static String formatDateParts(Calendar cal, DateFormatter dateFormatter, long timestamp, String yearSuffix, boolean addTime) {
        String time;
        if (dateFormatter != null) {
            if (monthsShort == null) {
                monthsShort = getStringArray(R.array.months_short);
            }
            // DateFormatter months are 1-based, so subtract one to index months_short.
            time = formatPlainNumber(dateFormatter.getDay()) + " " + monthsShort[dateFormatter.getMonth() - 1] + "" + (yearSuffix.length() > 0 ? getListSeparator() + yearSuffix : "") + (addTime ? getListSeparator() + formatTimeOnly(timestamp) : "");
        } else {
            if (monthsShort == null) {
                monthsShort = getStringArray(R.array.months_short);
            }
            time = monthsShort[cal.get(Calendar.MONTH)] + " " + formatPlainNumber(cal.get(Calendar.DATE)) + "" + (yearSuffix.length() > 0 ? getListSeparator() + yearSuffix : "") + (addTime ? getListSeparator() + formatTimeOnly(timestamp) : "");
        }
        return time;
    }

    /**
     * The folder for a locale suffix, e.g. "fa" maps to locales/values-fa.
     */
    public static File getLocaleFile(String folderName) {
        return new File(StorageUtils.getFilesFile("locales"), "values-".concat(folderName));
    }

    /**
     * Parses a locale folder or suffix. A "values-" prefix is removed when something follows it.
     * Two characters give a language ("fa"). Five give language and country from index 3 ("pt_BR"
     * or "pt-BR"), and six give them from index 4 ("pt-rBR"). Empty input, lengths 3, 4 or over 6,
     * and errors give English; it never returns null.
     */
    public static Locale parseLocale(String localeString) {
        if (StringUtils.isEmpty(localeString)) {
            return fallbackLocale;
        }
        try {
            if (localeString.length() > 7 && localeString.startsWith("values-")) {
                localeString = localeString.substring(7);
            }
            if (localeString.length() < 2 || localeString.length() > 6) {
                return fallbackLocale;
            }
            if (localeString.length() == 2) {
                return new Locale(localeString);
            }
            if (localeString.length() == 6) {
                return new Locale(localeString.substring(0, 2), localeString.substring(4));
            }
            if (localeString.length() == 5) {
                return new Locale(localeString.substring(0, 2), localeString.substring(3));
            }
        } catch (final Throwable t) {
            Logger3.errorTagged(TAG, StringUtils.stackTraceString(t));
        }
        return fallbackLocale;
    }

    /**
     * Returns date text. With useStorage and a user format, it formats with that and cuts the time
     * after the last space before the last colon. Otherwise, or when that yields "", it uses the
     * MEDIUM date in the display locale. With persian set, two fixed strings in the result are
     * replaced by two others.
     */
    public static String formatTime(long timestamp, boolean useStorage) {
        String timeStr = "";
        if (useStorage && AppImpl.storage.getDateFormat() != null) {
            timeStr = AppImpl.storage.getDateFormat().format(timestamp);
            int lastColon = timeStr.lastIndexOf(':');
            if (lastColon > 0) {
                int spaceIndex = timeStr.lastIndexOf(' ', lastColon - 1);
                if (spaceIndex > 0) {
                    timeStr = timeStr.substring(0, spaceIndex);
                }
            }
        }
        if (StringUtils.isEmpty(timeStr)) {
            if (dateInstance == null) {
                dateInstance = DateFormat.getDateInstance(DateFormat.MEDIUM, getDisplayLocale());
            }
            timeStr = dateInstance.format(timestamp);
        }
        if (persian) {
            timeStr = timeStr.replace("\u0642\u0628\u0644\u200c\u0627\u0632\u0638\u0647\u0631", "\u067e\u06cc\u0634.\u0646");
            timeStr = timeStr.replace("\u0628\u0639\u062f\u0627\u0632\u0638\u0647\u0631", "\u067e\u0633.\u0646");
            return timeStr;
        }
        return timeStr;
    }

    /**
     * Builds a list entry for a locale folder such as "values-pt-rBR". The title is the native
     * name. The subtitle is the English name with the suffix in "pt-BR" form, plus the description
     * line when this is the active locale. The payload holds isSelected, the bare suffix and the
     * entry. English, and any name parseLocale cannot read (it falls back to English), gives null.
     */
    public static ListEntry createLocaleItem(FileEntry7 item, Drawable icon, boolean isSelected) {
        String localeName = item.getName().replace("values-", "");
        Locale locale = parseLocale(localeName);
        if (locale == null || localesEqual(locale, fallbackLocale)) {
            return null;
        }
        String[] names = getLocaleNames(locale);
        int itemId = item.id;
        String title = names[0];
        StringBuilder subtitleBuilder = new StringBuilder().append(names[1]).append(" (").append(localeName.replace("-r", "-")).append(")");
        String descSuffix = "";
        if (localesEqual(locale, currentLocale)) {
            if (descriptionCache == null) {
                descriptionCache = getString(R.string.description);
            }
            descSuffix = "\n" + descriptionCache;
        }
        String fullSubtitle = subtitleBuilder.append(descSuffix).toString();
        return new ListEntry(itemId, icon, title, fullSubtitle, new Object[]{isSelected, localeName, item});
    }

    /**
     * SHORT time in currentLocale, built once and formatted through the shared number format; with
     * persian set, the same two fixed-string replacements as formatTime are applied.
     */
    public static String formatTimeOnly(long timestamp) {
        if (timeFormat == null) {
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, currentLocale);
            timeFormat.setNumberFormat(getNumberFormat());
        }
        String timeStr = timeFormat.format(timestamp);
        if (persian) {
            timeStr = timeStr.replace("\u0642\u0628\u0644\u200c\u0627\u0632\u0638\u0647\u0631", "\u067e\u06cc\u0634.\u0646");
            timeStr = timeStr.replace("\u0628\u0639\u062f\u0627\u0632\u0638\u0647\u0631", "\u067e\u0633.\u0646");
            return timeStr;
        }
        return timeStr;
    }

    // ---- The same lookups under the names other files call them by.

    public static boolean isRtl() { return rtl; }
    /**
     * Same value as isRtl; both read the rtl flag that setLocale sets.
     */
    public static boolean isRtlLayout() { return rtl; }

}
