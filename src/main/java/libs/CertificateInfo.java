package libs;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Mutable holder of one certificate's fields. LinkedHashMap keeps properties and attributes in
 * insertion order.
 */
public final class CertificateInfo {
    public java.lang.String subject;
    public LinkedHashMap properties;
    public LinkedHashMap attributes;
    public byte[] encoded;
    public byte[] signature;
    public byte[] digest;
    public Date notAfter;
    public Date notBefore;
    public BigInteger serial;
    public long timestamp;
    public ArrayList extensions;
    public PublicKey publicKey;
}
