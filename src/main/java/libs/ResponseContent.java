package libs;

/**
 * The body of an HTTP response as its readers see it: its length (-1 when unknown), its media
 * type (null when absent) and the source its bytes are read from.
 */
public abstract class ResponseContent {
    public abstract long contentLength();

    public abstract HttpClient2 contentType();

    public abstract BufferedSource source();
}
