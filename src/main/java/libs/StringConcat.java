package libs;

/**
 * Joins strings through a StringBuilder.
 */
public abstract class StringConcat {

    public static String concatTwo(String a, String b) {
        return String.valueOf(a) + b;
    }

    public static String joinTwo(String a, String b) {
        return concatTwo(a, b);
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c).toString();
    }

    public static String buildMessage(String a, String b, String c) {
        return concatThree(a, b, c);
    }

    public static String join(String a, String b, String c) {
        return concatThree(a, b, c);
    }

    public static String concatFour(String a, String b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d).toString();
    }

    /** value then suffix. */
    public static String concat(int value, String suffix) {
        return value + suffix;
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String joinInto(StringBuilder sb, long value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String long2Str(StringBuilder sb, long value, String suffix) {
        return joinInto(sb, value, suffix);
    }

    public static String joinValue(int value, String suffix, StringBuilder sb) {
        return sb.append(value).append(suffix).toString();
    }

    /** Appends the string resource resId, then suffix, to sb. */
    public static StringBuilder appendString(int resId, String suffix, StringBuilder sb) {
        return sb.append(LocaleHelper.getString(resId)).append(suffix);
    }
}
