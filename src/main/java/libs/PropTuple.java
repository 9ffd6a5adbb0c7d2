package libs;

/**
 * The DAV properties of one resource, as text, in field order: resourcetype (its child element,
 * such as "<d:collection>", for a folder), getlastmodified, getcontentlength, getcontenttype,
 * checksum ("algorithm:value"), getetag, and the quota properties of a folder.
 */
public final class PropTuple {
    public String resourceType;
    public String lastModified;
    public String contentLength;
    public String contentType;
    public String checksum;
    public String etag;
    /** quota-available-bytes */
    public String extraValue;
    /** quota-used-bytes */
    public String usedValue;
}
