package libs;

public class Asn1ClassInfo {
}
