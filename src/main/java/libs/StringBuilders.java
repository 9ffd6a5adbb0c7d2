package libs;

/**
 * Helpers that join strings through a StringBuilder. The f(end, start, str) cutters keep
 * str.substring(start, str.length() - end). Value classes extend it for their plain members.
 */
public abstract class StringBuilders {

    // ---- joins into a String

    public static String concat(String a, String b) {
        return String.valueOf(a) + b;
    }

    public static String concat(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c).toString();
    }

    public static String concat(String a, String b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d).toString();
    }

    public static String concat(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e).toString();
    }

    public static String concat(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix).toString();
    }

    public static String concat(int value, String suffix) {
        return value + suffix;
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }

    public static String plus(String a, String b) {
        return concat(a, b);
    }

    public static String join(String a, String b) {
        return concat(a, b);
    }

    public static String join(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String join(String a, String b, String c, String d) {
        return concat(a, b, c, d);
    }

    public static String concat3(String a, String b, String c) {
        return concat(a, b, c);
    }

    public static String concatNames(String a, String b) {
        return concat(a, b);
    }

    public static String joinFields(String a, String b) {
        return concat(a, b);
    }

    public static String joinPaths(String a, String b) {
        return concat(a, b);
    }

    public static String withSuffix(String a, String b) {
        return concat(a, b);
    }

    public static String joinPair(String a, String b, String c, String d) {
        return concat(a, b, c, d);
    }

    public static String joinParts(String a, String b, String c, String d) {
        return concat(a, b, c, d);
    }

    public static String concatAll(String a, String b, String c, String d) {
        return concat(a, b, c, d);
    }

    public static String joinQuery(String a, String b, String c, String d, String e) {
        return concat(a, b, c, d, e);
    }

    public static String concatInt(String prefix, int value, String suffix) {
        return concat(prefix, value, suffix);
    }

    public static String formatCode(String prefix, int value, String suffix) {
        return concat(prefix, value, suffix);
    }

    public static String surround(String prefix, int value, String suffix) {
        return concat(prefix, value, suffix);
    }

    /** value then suffix. */
    public static String withCode(int value, String suffix) {
        return value + suffix;
    }

    public static String prefixed(long value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(long value, String prefix) {
        return prefix + value;
    }

    public static String orDefault(String str, String fallback) {
        return str != null ? str : fallback;
    }

    // ---- appends to a builder, giving its text

    public static String append(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String appendPair(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String appendParts(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String appendPath(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String appendToString(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String appendTwo(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String build(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String finish(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String joinTail(StringBuilder sb, String a, String b) {
        return concat(sb, a, b);
    }

    public static String appendAll(StringBuilder sb, String a, String b, String c) {
        return concat(sb, a, b, c);
    }

    public static String appendTail(StringBuilder sb, String a, String b, String c) {
        return concat(sb, a, b, c);
    }

    public static String appendThree(StringBuilder sb, String a, String b, String c) {
        return concat(sb, a, b, c);
    }

    /** The builder's text, value, then suffix. */
    public static String appendInt(int value, String suffix, StringBuilder sb) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendIntAndText(int value, String suffix, StringBuilder sb) {
        return appendInt(value, suffix, sb);
    }

    /** The builder's text followed by the value in hex. */
    public static String appendValue(int value, StringBuilder sb) {
        return sb.append(Integer.toHexString(value)).toString();
    }

    /** The builder's text, the entry's title, then suffix. */
    public static String appendEntry(ListEntry entry, StringBuilder sb, String suffix) {
        return sb.append(entry.title).append(suffix).toString();
    }

    // ---- builders

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder builderFor(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder copy(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder create(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder of(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder newBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder builder(String a, String b) {
        return newBuilder(a, b);
    }

    public static StringBuilder builderOf(String a, String b) {
        return newBuilder(a, b);
    }

    public static StringBuilder joinBuilder(String a, String b) {
        return newBuilder(a, b);
    }

    public static StringBuilder of(String a, String b) {
        return newBuilder(a, b);
    }

    public static StringBuilder builderOf(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder joinIntBuilder(String prefix, int value, String suffix) {
        return builderOf(prefix, value, suffix);
    }

    public static StringBuilder start(String prefix, int value, String suffix) {
        return builderOf(prefix, value, suffix);
    }

    // ---- cutters: str.substring(start, str.length() - end)

    public static String removeLast(int end, int start, String str) {
        return str.substring(start, str.length() - end);
    }

    public static String removeChars(int end, int start, String str) {
        return removeLast(end, start, str);
    }

    public static String trimChars(int end, int start, String str) {
        return removeLast(end, start, str);
    }

    public static String trimEnd(int end, int start, String str) {
        return removeLast(end, start, str);
    }

    public static String stripEnds(int end, int start, String str) {
        return removeLast(end, start, str);
    }

    public static String sub(int end, int start, String str) {
        return removeLast(end, start, str);
    }

    public static String normalizeDn(int end, int start, String str) {
        return removeLast(end, start, str);
    }
}
