/*
 * Response body over a given BufferedSource. contentLength returns the stored timestamp value. The
 * stored text is parsed into a content type on every contentType call, with no caching.
 */
package libs;

public final class ParsedTimeValue extends ResponseContent {
    public final java.lang.String text;
    public final long timestamp;
    public final BufferedSource source;

    public ParsedTimeValue(java.lang.String text, long timestamp, BufferedSource source) {
        this.text = text;
        this.timestamp = timestamp;
        this.source = source;
    }

    @Override
    public final long contentLength() {
        return this.timestamp;
    }

    @Override
    public final HttpClient2 contentType() {
        HttpClient2 type;
        java.lang.String text = this.text;
        // A null or unparsable type string yields null instead of an exception.
        if (text == null) {
            type = null;
        } else {
            try {
                type = HttpClient2.parse(text);
            } catch (IllegalArgumentException e) {
                type = null;
            }
        }
        return type;
    }

    @Override
    public final BufferedSource source() {
        return this.source;
    }
}
