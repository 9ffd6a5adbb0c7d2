package libs;

/**
 * The ASN.1 decoder that Asn1InputStream reads with: the TypedHelper kind (6) whose readers Kind uses too.
 */
public class ParserOptions extends TypedHelper {
    public ParserOptions() {
        super((byte) 6, false);
    }
}
