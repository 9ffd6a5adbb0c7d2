package libs;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * String, path, message and builder helpers. The path, name, charset and split helpers of
 * StringUtils2 are inherited, so both names reach one implementation.
 */
public abstract class StringUtils extends StringUtils2 {
    /** Shared paint for measuring text; callers set the text size before use. */
    public static final Paint measurePaint = new Paint();

    // ---- messages and stack traces

    public static String describe(Throwable th) {
        return th == null ? "null" : describeThrowable(th);
    }

    public static String describeShort(Throwable th) {
        return describeMessage(th);
    }

    public static String errorMessage(Throwable th) {
        return describeMessage(th);
    }

    public static String getErrorMessage(Throwable th) {
        return describeMessage(th);
    }

    public static String getMessage(Throwable th) {
        return describeMessage(th);
    }

    public static String messageOf(Throwable th) {
        return describeMessage(th);
    }

    public static String toMessage(Throwable th) {
        return describeMessage(th);
    }

    public static String toText(Throwable th) {
        return describeMessage(th);
    }

    public static String formatThrowable(Throwable th) {
        return describe(th);
    }

    public static String toLogString(Throwable th) {
        return describe(th);
    }

    public static String getStackTrace(Throwable th) {
        return th == null ? "null" : Log.getStackTraceString(th);
    }

    public static String getStackTraceString(Throwable th) {
        return getStackTrace(th);
    }

    public static String stackTrace(Throwable th) {
        return getStackTrace(th);
    }

    public static String stackTraceOf(Throwable th) {
        return getStackTrace(th);
    }

    public static String stackTraceString(Throwable th) {
        return getStackTrace(th);
    }

    public static String stackTraceToString(Throwable th) {
        return getStackTrace(th);
    }

    public static String toStackTrace(Throwable th) {
        return getStackTrace(th);
    }

    /** Appends the cause's message to the builder's text. */
    public static String appendMessage(Throwable th, StringBuilder sb) {
        return sb.append(th.getMessage()).toString();
    }

    /** prefix followed by the parameter's class name. */
    public static String describeParam(Object param, String prefix) {
        return prefix + (param == null ? "null" : param.getClass().getName());
    }

    // ---- concatenation into strings

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c).toString();
    }

    public static String concat3(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String build(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String appendPart(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String join3(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String join(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String joinWith(String a, String b, String c) {
        return concat(a, b, c);
    }

    /** Path join, the same as joinPath. */
    public static String join(String base, String name) {
        return joinPath(base, name);
    }

    public static String joinPath(String base, String name, String more) {
        return joinPath(joinPath(base, name), more);
    }

    /** value then suffix. */
    public static String join(int value, String suffix) {
        return value + suffix;
    }

    public static String padNumber(int value, String suffix) {
        return value + suffix;
    }

    /** prefix then value. */
    public static String concatNumber(int value, String prefix) {
        return prefix + value;
    }

    public static String formatWithCode(int value, String prefix) {
        return prefix + value;
    }

    public static String headingTag(int value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String prefixPort(int value, String prefix) {
        return prefix + value;
    }

    /** The builder's text, then value, then suffix. */
    public static String appendNumber(int value, String suffix, StringBuilder sb) {
        return sb.append(value).append(suffix).toString();
    }

    public static String formatValue(int value, String suffix, StringBuilder sb) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendAll(long value, String suffix, StringBuilder sb) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendLong(StringBuilder sb, long value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendUnit(StringBuilder sb, long value, String unit) {
        return sb.append(value).append(unit).toString();
    }

    public static String buildString(StringBuilder sb, long value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** The builder's text followed by the value in lower-case hex. */
    public static String appendHex(int value, StringBuilder sb) {
        return sb.append(Integer.toHexString(value)).toString();
    }

    public static String appendTag(int tag, StringBuilder sb) {
        return appendHex(tag, sb);
    }

    /** Appends the string resource resId, then suffix, to sb. */
    public static StringBuilder appendRes(int resId, String suffix, StringBuilder sb) {
        return sb.append(LocaleHelper.getString(resId)).append(suffix);
    }

    public static StringBuilder appendResource(int resId, String suffix, StringBuilder sb) {
        return appendRes(resId, suffix, sb);
    }

    public static StringBuilder appendString(int resId, String suffix, StringBuilder sb) {
        return appendRes(resId, suffix, sb);
    }

    public static StringBuilder appendText(int resId, String suffix, StringBuilder sb) {
        return appendRes(resId, suffix, sb);
    }

    public static StringBuilder appendTag(int resId, String suffix, StringBuilder sb) {
        return appendRes(resId, suffix, sb);
    }

    public static StringBuilder appendWithSeparator(int resId, String suffix, StringBuilder sb) {
        return appendRes(resId, suffix, sb);
    }

    /** The builder's text, the entry's label (a ListEntry's title, else its text), then suffix. */
    public static String appendLabel(Object entry, StringBuilder sb, String suffix) {
        Object label = entry instanceof ListEntry ? ((ListEntry) entry).title : entry;
        return sb.append(label).append(suffix).toString();
    }

    public static String appendTitle(Object entry, StringBuilder sb, String suffix) {
        return appendLabel(entry, sb, suffix);
    }

    public static String buildTitle(Object entry, StringBuilder sb, String suffix) {
        return appendLabel(entry, sb, suffix);
    }

    public static String ellipsize(Object entry, StringBuilder sb, String suffix) {
        return appendLabel(entry, sb, suffix);
    }

    public static String itemLabel(Object entry, StringBuilder sb, String suffix) {
        return appendLabel(entry, sb, suffix);
    }

    public static String labelOf(Object entry, StringBuilder sb, String suffix) {
        return appendLabel(entry, sb, suffix);
    }

    public static String formatEntry(Object entry, StringBuilder sb, String suffix) {
        return appendLabel(entry, sb, suffix);
    }

    /** Text of a path or URI object. */
    public static String toPath(Object uri) {
        return uri == null ? null : uri.toString();
    }

    /** Joins the two parts into one key string. */
    public static String mix(String a, String b) {
        return String.valueOf(a) + b;
    }

    // ---- builders

    public static StringBuilder builder(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder builder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder builderOf(String a, String b) {
        return builder(a, b);
    }

    public static StringBuilder builderWith(String a, String b) {
        return builder(a, b);
    }

    public static StringBuilder newBuilder(String a, String b) {
        return builder(a, b);
    }

    public static StringBuilder joinWith(String a, String b) {
        return builder(a, b);
    }

    public static StringBuilder withSeparator(String a, String b) {
        return builder(a, b);
    }

    public static StringBuilder appendLabeled(String a, String b) {
        return builder(a, b);
    }

    public static StringBuilder newBuilder(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder startBuilder(String a, String b, String c) {
        return newBuilder(a, b, c);
    }

    public static StringBuilder concatParts(String a, String b, String c) {
        return newBuilder(a, b, c);
    }

    /** prefix, value, then suffix. */
    public static StringBuilder startBuilder(long value, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder rangeBuilder(long value, String prefix, String suffix) {
        return startBuilder(value, prefix, suffix);
    }

    public static StringBuilder concat(long value, String prefix, String suffix) {
        return startBuilder(value, prefix, suffix);
    }

    public static StringBuilder concatAll(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder concatBuilder(String a, String b, String c, String d, String e) {
        return concatAll(a, b, c, d, e);
    }

    public static StringBuilder concatToBuilder(String a, String b, String c, String d, String e) {
        return concatAll(a, b, c, d, e);
    }

    public static StringBuilder joinToBuilder(String a, String b, String c, String d, String e) {
        return concatAll(a, b, c, d, e);
    }

    public static StringBuilder buildJsonBody(String a, String b, String c, String d, String e) {
        return concatAll(a, b, c, d, e);
    }

    // ---- paths and names

    public static String getParent(String path) {
        return getParentPath(path);
    }

    public static String parentPath(String path) {
        return getParentPath(path);
    }

    public static String getDirectory(String path) {
        return getParentPath(path);
    }

    public static String getName(String path, boolean startDefault, boolean addQueryParam) {
        return getFileName(path, startDefault, addQueryParam);
    }

    public static String getRelativePath(String path, boolean startDefault, boolean addQueryParam) {
        return getFileName(path, startDefault, addQueryParam);
    }

    public static String normalizeSlashes(String path, boolean startDefault, boolean addQueryParam) {
        return getFileName(path, startDefault, addQueryParam);
    }

    /** The name without its last extension. */
    public static String getBaseName(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String normalizePath(String path) {
        return normalizePath(path, false);
    }

    /** A path on the device's own file system: not a URL, and not inside an archive. */
    public static boolean isLocalPath(String path) {
        return path != null && path.startsWith("/") && !EncryptionChecker.isArchive(path)
                && !EncryptionChecker.matchesWithName(path, EncfsExplorer.pattern) && !EncryptionChecker.matchesWithName(path, GocryptFsExplorer.pattern);
    }

    public static boolean isAbsolutePath(String path) {
        return path != null && path.startsWith("/");
    }

    /** Map key of a path inside an opened document: no leading slash. */
    public static String toLookupKey(String path) {
        return path != null && path.startsWith("/") ? path.substring(1) : path;
    }

    /** Resolves link against the URL base; a base that does not parse leaves link unchanged. */
    public static String joinUrl(String base, String link) {
        try {
            return new URI(base).resolve(link).toString();
        } catch (Exception e) {
            return link;
        }
    }

    public static String sanitize(String name) {
        return toSafeFileName(name);
    }

    public static String formatName(String name, String ext, int number, String pattern, boolean prefix) {
        return buildNumberedName(name, ext, number, pattern, prefix);
    }

    public static String[] split(String str, int limit, String regex) {
        return splitCached(str, limit, regex);
    }

    /** Drops count characters from the end and start characters from the start. */
    public static String trimChars(int count, int start, String str) {
        return str.substring(start, str.length() - count);
    }

    public static String formatAddress(int count, int start, String str) {
        return trimChars(count, start, str);
    }

    /** Undoes the escapes of Android string resources: \n, \t, \', \", \@, \? and \\. */
    public static String unescapeText(String str) {
        if (str == null || str.indexOf('\\') < 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\' && i + 1 < str.length()) {
                char n = str.charAt(++i);
                if (n == 'n') {
                    sb.append('\n');
                } else if (n == 't') {
                    sb.append('\t');
                } else if (n == 'u' && i + 4 < str.length()) {
                    try {
                        sb.append((char) Integer.parseInt(str.substring(i + 1, i + 5), 16));
                        i += 4;
                    } catch (NumberFormatException e) {
                        sb.append(n);
                    }
                } else {
                    sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String capitalize(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1);
    }

    public static String dataDir() {
        return AppUtils4.appContext.getFilesDir().getParent();
    }

    /** Menu resource items as ListEntry objects, in the order and with the rows that Settings > Buttons saved. */
    public static ArrayList inflateMenu(Context context, int menuRes) {
        return PathUtils.loadMenuItems(context, menuRes);
    }

    // ---- numbers, hashes and bytes

    public static int hash(String str) {
        return str == null ? 0 : hashString(str);
    }

    public static byte[] getBytes(String str, Charset charset) {
        return getBytesOrNull(str, charset);
    }

    public static int parseIntOr(int fallback, String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static long parseLongOr(long fallback, String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Whether flag number bit (1 = lowest) is set in flags. */
    public static boolean hasBit(int bit, int flags) {
        return (flags & (1 << (bit - 1))) != 0;
    }

    /** MD5 step: b + ((a + k + t) rotated left by s). */
    public static int rotateAdd(int a, int k, int t, int s, int b) {
        return b + Integer.rotateLeft(a + k + t, s);
    }

    // ---- numbered constants: constant n (1-based) has ordinal n - 1

    /** The constants 1..count. */
    public static int[] valuesOf(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int[] ordinals(int count) {
        return valuesOf(count);
    }

    public static int[] getKeyTypes(int count) {
        return valuesOf(count);
    }

    public static int ordinalOf(int constant) {
        return constant - 1;
    }

    public static int selectIndex(int constant) {
        return constant - 1;
    }

    /** The wire value of a constant, its ordinal. */
    public static long encodeInt(int constant) {
        return constant - 1;
    }

    /** known_hosts line markers: 1 is a certificate authority, 2 a revoked key. */
    public static String keyTypeName(int type) {
        return type == 1 ? "@cert-authority" : type == 2 ? "@revoked" : "";
    }

    public static String keyTypeMarker(int type) {
        return keyTypeName(type);
    }

    /** SFTP file types 1..7: regular, directory, link, character device, block device, FIFO, socket. */
    public static int[] fileTypes() {
        return valuesOf(7);
    }

    /** The st_mode type bits of a file type from fileTypes(). */
    public static int typeMask(int type) {
        switch (type) {
            case 1:
                return 0x8000;
            case 2:
                return 0x4000;
            case 3:
                return 0xA000;
            case 4:
                return 0x2000;
            case 5:
                return 0x6000;
            case 6:
                return 0x1000;
            case 7:
                return 0xC000;
            default:
                return 0;
        }
    }
}
