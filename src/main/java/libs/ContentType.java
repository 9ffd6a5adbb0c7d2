package libs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed Content-Type header: the media type, its charset and, for multipart bodies, the
 * boundary.
 */
public final class ContentType {
    /** Group 1 is the media type. */
    public static final Pattern MIME_TYPE = Pattern.compile("^\\s*([^\\s/;,]+/[^\\s;,]+)");
    /** Group 2 is the charset value, without quotes. */
    public static final Pattern CHARSET = Pattern.compile("(?i)[;\\s](charset)\\s*=\\s*[\"']?([^\"';,\\s]*)");
    /** Group 2 is the boundary value, without quotes. */
    public static final Pattern BOUNDARY = Pattern.compile("(?i)[;\\s](boundary)\\s*=\\s*[\"']?([^\"';,]*)");

    /** A multipart part's Content-Disposition line; group 2 is its parameter list. */
    public static final Pattern PART_HEADER = Pattern.compile("(?i)^\\s*(content-disposition)\\s*:\\s*form-data\\s*(;.*)?$");
    /** One parameter of that list: group 1 the name, group 2 the value without quotes. */
    public static final Pattern PARAM = Pattern.compile("[;\\s]\\s*([a-zA-Z*]+)\\s*=\\s*\"?([^\";]*)\"?");
    /** A multipart part's Content-Type line; group 2 is the type. */
    public static final Pattern PART_CONTENT_TYPE = Pattern.compile("(?i)^\\s*(content-type)\\s*:\\s*(.*)$");

    public final String contentTypeHeader;
    public final String mimeType;
    public final String charset;
    public final String boundary;

    public ContentType(String header) {
        contentTypeHeader = header;
        String value = header == null ? "" : header;
        Matcher matcher = MIME_TYPE.matcher(value);
        mimeType = matcher.find() ? matcher.group(1) : "";
        matcher = CHARSET.matcher(value);
        charset = matcher.find() ? matcher.group(2) : null;
        matcher = BOUNDARY.matcher(value);
        boundary = "multipart/form-data".equalsIgnoreCase(mimeType) && matcher.find() ? matcher.group(2) : null;
    }
}
