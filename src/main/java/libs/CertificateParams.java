package libs;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * The parts of a certificate as read from its encoding, handed one for one to Certificate2: the
 * certified key, the whole encoding, and the certificate's own fields.
 */
public final class CertificateParams {
    public PublicKey key;
    public byte[] encoded;
    public BigInteger number;
    public long timestamp;
    public String subject;
    public ArrayList chain;
    public Date notBefore;
    public Date notAfter;
    public LinkedHashMap extensions;
    public LinkedHashMap attributes;
    public byte[] signature;
    public byte[] signatureAlgorithm;
}
