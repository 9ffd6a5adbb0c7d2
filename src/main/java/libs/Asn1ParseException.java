package libs;

public class Asn1ParseException extends RuntimeException {
}
