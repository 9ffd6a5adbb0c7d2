package libs;

/**
 * An ASN.1 encodable: anything that can give its value as a primitive.
 */
public interface Asn1Encodable {
	Theme toPrimitive();
}
