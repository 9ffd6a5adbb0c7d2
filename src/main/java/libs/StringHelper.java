package libs;

import java.util.Locale;

/**
 * String and path helpers under the name some callers use; the shared ones come from StringUtils.
 */
public abstract class StringHelper extends StringUtils {

    public static String build(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** Whether the lower-cased str, framed by the builder's text and sep, occurs in list. */
    public static boolean containsToken(String str, Locale locale, StringBuilder sb, String sep, String list) {
        return list.contains(sb.append(str.toLowerCase(locale)).append(sep).toString());
    }

    public static String escape(String name, boolean unused1, boolean unused2) {
        return escapeFileName(name);
    }

    /** prefix then value. */
    public static String join(long value, String prefix) {
        return prefix + value;
    }

    /** value then suffix. */
    public static String of(int value, String suffix) {
        return value + suffix;
    }

    public static String trimEnds(int end, int start, String str) {
        return StringBuilders.removeLast(end, start, str);
    }

    public static String withEllipsis(ListEntry entry, StringBuilder sb, String suffix) {
        return appendLabel(entry, sb, suffix);
    }
}
