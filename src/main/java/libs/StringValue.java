package libs;

/** An ASN.1 character string value: its text. */
public interface StringValue {
    String getName2();
}
