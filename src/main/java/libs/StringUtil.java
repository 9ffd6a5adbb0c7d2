package libs;

/**
 * String helpers under the name some callers use; the shared ones come from StringUtils.
 */
public abstract class StringUtil extends StringUtils {

    /** prefix then value. */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(String a, String b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d).toString();
    }

    public static String appendPath(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String joinUrl(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }

    public static String dropLast(int end, int start, String str) {
        return StringBuilders.removeLast(end, start, str);
    }

    public static String formatBucketJson(String a, String b, String c, String d, String e) {
        return concatAll(a, b, c, d, e).toString();
    }

    public static String joinWithColon(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String prefixed(String a, String b) {
        return concat(a, b);
    }
}
