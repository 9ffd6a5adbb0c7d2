package libs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate made from a CertBuilder's fields. sign encodes and signs them; the signed
 * encoding is then read back by the platform's X.509 factory, which answers every query.
 */
public final class SelfSignedCert extends X509Certificate implements Writable {
    public final CertBuilder builder;
    private X509Certificate signed;

    public SelfSignedCert(CertBuilder builder) {
        this.builder = builder;
    }

    /** An already signed certificate, from its DER encoding. */
    public SelfSignedCert(byte[] encoded) throws CertificateException {
        this.builder = null;
        this.signed = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    /** The signed DER encoding, as one value of a SET OF certificates. */
    @Override
    public void writeTo(DerEncoder out) throws IOException {
        try {
            byte[] encoded = getEncoded();
            out.write(encoded, 0, encoded.length);
        } catch (CertificateEncodingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Certificate ::= SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }. */
    public void sign(PrivateKey key, String algorithm) throws IOException {
        try {
            byte[] tbs = builder.encode();
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(key);
            signature.update(tbs);
            byte[] value = signature.sign();
            DerEncoder body = new DerEncoder();
            body.write(tbs, 0, tbs.length);
            X509AlgorithmId.forName(algorithm).encode(body);
            byte[] bits = new byte[value.length + 1];
            System.arraycopy(value, 0, bits, 1, value.length);
            body.writeValue((byte) 3, bits);
            DerEncoder out = new DerEncoder();
            out.writeTagged((byte) 0x30, body);
            signed = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private X509Certificate signed() {
        if (signed == null) {
            throw new IllegalStateException("certificate not signed");
        }
        return signed;
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        return signed().getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        signed().verify(key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        signed().verify(key, sigProvider);
    }

    @Override
    public String toString() {
        return signed == null ? "unsigned certificate" : signed.toString();
    }

    @Override
    public PublicKey getPublicKey() {
        return signed().getPublicKey();
    }

    @Override
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        signed().checkValidity();
    }

    @Override
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        signed().checkValidity(date);
    }

    @Override
    public int getVersion() {
        return signed().getVersion();
    }

    @Override
    public BigInteger getSerialNumber() {
        return signed().getSerialNumber();
    }

    @Override
    public Principal getIssuerDN() {
        return signed().getIssuerDN();
    }

    @Override
    public Principal getSubjectDN() {
        return signed().getSubjectDN();
    }

    @Override
    public Date getNotBefore() {
        return signed().getNotBefore();
    }

    @Override
    public Date getNotAfter() {
        return signed().getNotAfter();
    }

    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return signed().getTBSCertificate();
    }

    @Override
    public byte[] getSignature() {
        return signed().getSignature();
    }

    @Override
    public String getSigAlgName() {
        return signed().getSigAlgName();
    }

    @Override
    public String getSigAlgOID() {
        return signed().getSigAlgOID();
    }

    @Override
    public byte[] getSigAlgParams() {
        return signed().getSigAlgParams();
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        return signed().getIssuerUniqueID();
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        return signed().getSubjectUniqueID();
    }

    @Override
    public boolean[] getKeyUsage() {
        return signed().getKeyUsage();
    }

    @Override
    public int getBasicConstraints() {
        return signed().getBasicConstraints();
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return signed().hasUnsupportedCriticalExtension();
    }

    @Override
    public Set<String> getCriticalExtensionOIDs() {
        return signed().getCriticalExtensionOIDs();
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs() {
        return signed().getNonCriticalExtensionOIDs();
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return signed().getExtensionValue(oid);
    }
}
