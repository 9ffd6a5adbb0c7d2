/*
 * An X509Certificate that passes queries and verification to a delegate but answers getEncoded
 * from its own copy of the bytes supplied at construction. Callers therefore see the supplied
 * encoding, while parsed fields such as the key, names and dates come from the delegate. The
 * Provider overload of verify passes only the provider's name and reports any failure as
 * NoSuchAlgorithmException.
 */
package libs;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class X509CertificateWrapper extends X509Certificate {

    /**
     * Source of every parsed field, validity check and signature check.
     */
    public final X509Certificate delegate;

    /**
     * Private copy of the encoding that getEncoded returns.
     */
    public final byte[] encodedCopy;

    public X509CertificateWrapper(X509Certificate delegate, byte[] encoded) {
        this.delegate = delegate;
        // Cloned so later changes to the caller's array leave the stored bytes unchanged. A null
        // array throws NullPointerException here.
        this.encodedCopy = encoded.clone();
    }

    @Override
    public final void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        // Validity is judged from the delegate's notBefore and notAfter dates.
        delegate.checkValidity();
    }

    @Override
    public final void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        delegate.checkValidity(date);
    }

    @Override
    public final int getBasicConstraints() {
        return delegate.getBasicConstraints();
    }

    @Override
    public final Set<String> getCriticalExtensionOIDs() {
        return delegate.getCriticalExtensionOIDs();
    }

    @Override
    public final byte[] getEncoded() {
        // Returns a new clone on each call, so a caller who changes the result cannot alter the
        // stored encoding.
        return (encodedCopy != null) ? encodedCopy.clone() : null;
    }

    @Override
    public final List<String> getExtendedKeyUsage() throws CertificateParsingException {
        return delegate.getExtendedKeyUsage();
    }

    @Override
    public final byte[] getExtensionValue(String oid) {
        return delegate.getExtensionValue(oid);
    }

    @Override
    public final Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
        return delegate.getIssuerAlternativeNames();
    }

    @Override
    public final Principal getIssuerDN() {
        return delegate.getIssuerDN();
    }

    @Override
    public final boolean[] getIssuerUniqueID() {
        return delegate.getIssuerUniqueID();
    }

    @Override
    public final X500Principal getIssuerX500Principal() {
        return delegate.getIssuerX500Principal();
    }

    @Override
    public final boolean[] getKeyUsage() {
        return delegate.getKeyUsage();
    }

    @Override
    public final Set<String> getNonCriticalExtensionOIDs() {
        return delegate.getNonCriticalExtensionOIDs();
    }

    @Override
    public final Date getNotAfter() {
        return delegate.getNotAfter();
    }

    @Override
    public final Date getNotBefore() {
        return delegate.getNotBefore();
    }

    @Override
    public final PublicKey getPublicKey() {
        // The key comes from the delegate, not from parsing the stored encoding.
        return delegate.getPublicKey();
    }

    @Override
    public final BigInteger getSerialNumber() {
        return delegate.getSerialNumber();
    }

    @Override
    public final String getSigAlgName() {
        return delegate.getSigAlgName();
    }

    @Override
    public final String getSigAlgOID() {
        return delegate.getSigAlgOID();
    }

    @Override
    public final byte[] getSigAlgParams() {
        return delegate.getSigAlgParams();
    }

    @Override
    public final byte[] getSignature() {
        return delegate.getSignature();
    }

    @Override
    public final Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
        return delegate.getSubjectAlternativeNames();
    }

    @Override
    public final Principal getSubjectDN() {
        return delegate.getSubjectDN();
    }

    @Override
    public final boolean[] getSubjectUniqueID() {
        return delegate.getSubjectUniqueID();
    }

    @Override
    public final X500Principal getSubjectX500Principal() {
        return delegate.getSubjectX500Principal();
    }

    @Override
    public final byte[] getTBSCertificate() throws CertificateEncodingException {
        // The to-be-signed bytes come from the delegate, not from the stored encoding.
        return delegate.getTBSCertificate();
    }

    @Override
    public final int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public final boolean hasUnsupportedCriticalExtension() {
        return delegate.hasUnsupportedCriticalExtension();
    }

    @Override
    public final String toString() {
        // Printing shows the delegate's description.
        return delegate.toString();
    }

    @Override
    public final void verify(PublicKey key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException {
        delegate.verify(key);
    }

    @Override
    public final void verify(PublicKey key, String sigProvider) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException {
        delegate.verify(key, sigProvider);
    }

    @Override
    public final void verify(PublicKey key, Provider sigProvider) throws NoSuchAlgorithmException {
        try {
            // Only the provider's name is passed, so the delegate looks up a provider registered
            // under that name rather than using the given instance.
            delegate.verify(key, sigProvider.getName());
        } catch (Throwable x) {
            // Any failure, including a bad signature or key, becomes NoSuchAlgorithmException with
            // the provider name as its message.
            throw new NoSuchAlgorithmException("" + sigProvider.getName());
        }
    }

}
