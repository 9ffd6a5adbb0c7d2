package libs;

/** Header value helpers for multipart bodies. */
public final class HeaderUtils {
    public static final HttpClient2 MIXED = HttpClient2.parse("multipart/mixed");
    public static final HttpClient2 RELATED = HttpClient2.parse("multipart/related");

    private HeaderUtils() {
    }

    /**
     * Appends value in double quotes, with line breaks and quotes percent-encoded so that the
     * header stays on one line: a"b becomes "a%22b".
     */
    public static void appendQuotedValue(StringBuilder out, String value) {
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\n':
                    out.append("%0A");
                    break;
                case '\r':
                    out.append("%0D");
                    break;
                case '"':
                    out.append("%22");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        out.append('"');
    }
}
