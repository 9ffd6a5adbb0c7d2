/*
 * Wraps an X509Certificate so that its identity rests on an encoded byte array supplied at
 * construction, not on the wrapped object. The constructor copies those bytes, and getEncoded,
 * equals and hashCode work from that copy. Every other method forwards to the delegate. Equality
 * compares encoded bytes against any X509Certificate, and hashCode caches the array hash of the
 * same bytes, so the two stay consistent. The verify overload taking a Provider passes either the
 * Provider object or its name, depending on DeviceInfo.State().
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public final class CertificateWrapper extends X509Certificate {
    /**
     * getEncoded returns a clone of this array, so changing a returned array does not affect what
     * equals and hashCode see.
     */
    public final byte[] encodedBytes;
    public final X509Certificate delegate;
    /**
     * Cached hash of the encoding, where -1 means not computed yet; if the array hash itself is
     * -1, it is recomputed on each call with the same result.
     */
    public int hashCodeCache;

    public CertificateWrapper(X509Certificate delegate, byte[] encodedBytes) {
        this.delegate = delegate;
        this.hashCodeCache = -1;
        // The array is cloned, so encodedBytes must not be null here, and later changes to the
        // caller's array do not alter this certificate.
        this.encodedBytes = (byte[]) encodedBytes.clone();
    }

    @Override
    public final void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        this.delegate.checkValidity();
    }

    @Override
    public final boolean equals(java.lang.Object that) {
        if (this == that) {
            return true;
        }
        // Any X509Certificate can equal this one, not only another wrapper; null also yields false
        // here.
        if (!(that instanceof X509Certificate)) {
            return false;
        }
        try {
            // Two wrappers built from equal byte arrays compare equal even when their delegates
            // are different objects.
            return Arrays.equals(getEncoded(), ((X509Certificate) that).getEncoded());
        } catch (CertificateEncodingException ex) {
            return false;
        }
    }

    @Override
    public final int getBasicConstraints() {
        return this.delegate.getBasicConstraints();
    }

    @Override
    public final java.util.Set getCriticalExtensionOIDs() {
        return this.delegate.getCriticalExtensionOIDs();
    }

    @Override
    public final byte[] getEncoded() {
        // A fresh copy is returned on each call, so callers cannot modify the stored bytes.
        return (this.encodedBytes == null) ? null : (byte[]) this.encodedBytes.clone();
    }

    @Override
    public final java.util.List getExtendedKeyUsage() throws CertificateParsingException {
        return this.delegate.getExtendedKeyUsage();
    }

    @Override
    public final byte[] getExtensionValue(java.lang.String oid) {
        return this.delegate.getExtensionValue(oid);
    }

    @Override
    public final Collection getIssuerAlternativeNames() throws CertificateParsingException {
        return this.delegate.getIssuerAlternativeNames();
    }

    @Override
    public final Principal getIssuerDN() {
        return this.delegate.getIssuerDN();
    }

    @Override
    public final boolean[] getIssuerUniqueID() {
        return this.delegate.getIssuerUniqueID();
    }

    @Override
    public final X500Principal getIssuerX500Principal() {
        return this.delegate.getIssuerX500Principal();
    }

    @Override
    public final boolean[] getKeyUsage() {
        return this.delegate.getKeyUsage();
    }

    @Override
    public final java.util.Set getNonCriticalExtensionOIDs() {
        return this.delegate.getNonCriticalExtensionOIDs();
    }

    @Override
    public final Date getNotAfter() {
        return this.delegate.getNotAfter();
    }

    @Override
    public final Date getNotBefore() {
        return this.delegate.getNotBefore();
    }

    @Override
    public final PublicKey getPublicKey() {
        return this.delegate.getPublicKey();
    }

    @Override
    public final BigInteger getSerialNumber() {
        return this.delegate.getSerialNumber();
    }

    @Override
    public final java.lang.String getSigAlgName() {
        return this.delegate.getSigAlgName();
    }

    @Override
    public final java.lang.String getSigAlgOID() {
        return this.delegate.getSigAlgOID();
    }

    @Override
    public final byte[] getSigAlgParams() {
        return this.delegate.getSigAlgParams();
    }

    @Override
    public final byte[] getSignature() {
        return this.delegate.getSignature();
    }

    @Override
    public final Collection getSubjectAlternativeNames() throws CertificateParsingException {
        return this.delegate.getSubjectAlternativeNames();
    }

    @Override
    public final Principal getSubjectDN() {
        return this.delegate.getSubjectDN();
    }

    @Override
    public final boolean[] getSubjectUniqueID() {
        return this.delegate.getSubjectUniqueID();
    }

    @Override
    public final X500Principal getSubjectX500Principal() {
        return this.delegate.getSubjectX500Principal();
    }

    @Override
    public final byte[] getTBSCertificate() throws CertificateEncodingException {
        return this.delegate.getTBSCertificate();
    }

    @Override
    public final int getVersion() {
        return this.delegate.getVersion();
    }

    @Override
    public final boolean hasUnsupportedCriticalExtension() {
        return this.delegate.hasUnsupportedCriticalExtension();
    }

    @Override
    public final int hashCode() {
        // Computed once from the same bytes that equals compares, so equal certificates get equal
        // hashes.
        if (this.hashCodeCache == -1) {
            try {
                // getEncoded() here declares no checked exception; this keeps the handler below valid
                if (false) {
                    throw (CertificateEncodingException) null;
                }
                this.hashCodeCache = Arrays.hashCode(getEncoded());
            } catch (CertificateEncodingException th) {
                // Stores 0 so that a failed computation is not retried on later calls.
                this.hashCodeCache = 0;
                return 0;
            }
        }
        return this.hashCodeCache;
    }

    @Override
    public final java.lang.String toString() {
        return this.delegate.toString();
    }

    @Override
    public final void verify(PublicKey publicKey, Provider sigProvider) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        // When DeviceInfo.State() is true, the Provider object is passed straight to the delegate.
        if (DeviceInfo.State()) {
            this.delegate.verify(publicKey, sigProvider);
            return;
        }
        try {
            // Otherwise the provider is named by string, so sigProvider must not be null; a
            // NoSuchProviderException is rethrown as NoSuchAlgorithmException because this
            // overload does not declare the former.
            this.delegate.verify(publicKey, sigProvider.getName());
        } catch (NoSuchProviderException e) {
            throw new NoSuchAlgorithmException("NoSuchProviderException!");
        }
    }

    @Override
    public final void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        this.delegate.checkValidity(date);
    }

    @Override
    public final void verify(PublicKey key, java.lang.String sigProvider) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException {
        this.delegate.verify(key, sigProvider);
    }

    @Override
    public final void verify(PublicKey key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException {
        this.delegate.verify(key);
    }
}
