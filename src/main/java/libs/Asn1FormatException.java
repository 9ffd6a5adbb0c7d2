package libs;

/**
 * Malformed ASN.1 input met while reading a tag, a length or a value.
 */
public class Asn1FormatException extends RuntimeException {
    public Asn1FormatException(String message) {
        super(message);
    }

    public Asn1FormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
