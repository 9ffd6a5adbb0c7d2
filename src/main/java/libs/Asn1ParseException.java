package libs;

/**
 * An ASN.1 value that cannot be read into the requested type.
 */
public class Asn1ParseException extends RuntimeException {

    public Asn1ParseException(String message) {
        super(message);
    }
}
