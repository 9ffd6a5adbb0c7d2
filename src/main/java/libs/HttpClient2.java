package libs;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A media type such as "text/plain; charset=utf-8": its full text, type, subtype and charset. */
public final class HttpClient2 {
    private static final String TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)";
    private static final String QUOTED = "\"([^\"]*)\"";
    private static final Pattern TYPE_SUBTYPE = Pattern.compile(TOKEN + "/" + TOKEN);
    private static final Pattern PARAMETER = Pattern.compile(";\\s*(?:" + TOKEN + "=(?:" + TOKEN + "|" + QUOTED + "))?");

    public final String contentType;
    public final String type;
    public final String subtype;
    /** The charset parameter, or null when there is none. */
    public final String charset;

    private HttpClient2(String contentType, String type, String subtype, String charset) {
        this.contentType = contentType;
        this.type = type;
        this.subtype = subtype;
        this.charset = charset;
    }

    /** Throws IllegalArgumentException when text is not a media type. */
    public static HttpClient2 parse(String text) {
        Matcher typeSubtype = TYPE_SUBTYPE.matcher(text);
        if (!typeSubtype.lookingAt()) {
            throw new IllegalArgumentException("No subtype found for: \"" + text + '"');
        }
        String type = typeSubtype.group(1).toLowerCase(Locale.US);
        String subtype = typeSubtype.group(2).toLowerCase(Locale.US);
        String charset = null;
        Matcher parameter = PARAMETER.matcher(text);
        for (int s = typeSubtype.end(); s < text.length(); s = parameter.end()) {
            parameter.region(s, text.length());
            if (!parameter.lookingAt()) {
                throw new IllegalArgumentException("Parameter is not formatted correctly: \"" + text.substring(s) + "\" for: \"" + text + '"');
            }
            String name = parameter.group(1);
            if (name == null || !name.equalsIgnoreCase("charset")) {
                continue;
            }
            String value = parameter.group(2) != null ? parameter.group(2) : parameter.group(3);
            if (charset != null && !value.equalsIgnoreCase(charset)) {
                throw new IllegalArgumentException("Multiple charsets defined: \"" + charset + "\" and: \"" + value + "\" for: \"" + text + '"');
            }
            charset = value;
        }
        return new HttpClient2(text, type, subtype, charset);
    }

    @Override
    public String toString() {
        return contentType;
    }

}
