package libs;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * Mutable holder of one certificate's fields. LinkedHashMap keeps properties and attributes in
 * insertion order.
 */
public final class CertificateInfo extends Asn1Object implements Constants {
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
    public final AlgorithmId2 issuerInfo;
    public final SequenceWrapper optionalValue;

    /**
     * If the first element's leading item equals PROVIDER (PBKDF2), only its second item is kept as the
     * inner value. Otherwise the whole sequence is parsed. The second element may be null or
     * already a SequenceWrapper, and is wrapped otherwise.
     */
    public CertificateInfo(Param sequence) {
        Enumeration e = sequence.elements();
        Param s = Param.fromObject(((Asn1Encodable) e.nextElement()).toPrimitive());
        if (s.elementAt(0).equals(PROVIDER)) {
            this.issuerInfo = new AlgorithmId2(PROVIDER, s.elementAt(1));
        } else {
            this.issuerInfo = new AlgorithmId2(Param.fromObject(s));
        }

        java.lang.Object o = e.nextElement();
        optionalValue = (o instanceof SequenceWrapper
            || o == null) ? (SequenceWrapper) o : new SequenceWrapper(Param.fromObject(o));
    }

    /**
     * Written in the order it was read: issuerInfo, then optionalValue.
     */
    @Override
    public final Theme toPrimitive() {
        Init v = new Init((byte) 0);

        v.addCore(issuerInfo);
        v.addCore(optionalValue);

        return new GroupNode(v);
    }
}
