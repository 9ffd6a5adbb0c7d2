package libs;

/**
 * The DAV properties of one resource, as text: a resourcetype (its child element, such as
 * "<d:collection>", for a folder), b getlastmodified, c getcontentlength, d getcontenttype,
 * g checksum ("algorithm:value"), h getetag, and the quota properties of a folder.
 */
public final class PropTuple {
    public String a;
    public String b;
    public String c;
    public String d;
    public String g;
    public String h;
    /** quota-available-bytes */
    public String extraValue;
    /** quota-used-bytes */
    public String usedValue;
}
