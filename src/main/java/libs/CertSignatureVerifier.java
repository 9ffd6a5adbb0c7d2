/*
 * Verifies signatures with the inherited Signature object. initVerifier prepares it with a key,
 * prepareData leaves the data unchanged, and verifySignature checks the converted signature bytes.
 */
package libs;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public final class CertSignatureVerifier extends SignatureHandler {

    public final VerifyContext certType;

    public CertSignatureVerifier(java.lang.String string, VerifyContext verifyContext, java.lang.String string2) {
        super(string, string2);
        this.certType = verifyContext;
    }

    /**
     * For the RSA_CERT context, a Certificate2 is unwrapped to its inner key; any other key or
     * context goes to initVerify directly. A rejected key is rethrown through
     * ErrorThrower.throwWrapped.
     */
    @Override
    public final void initVerifier(PublicKey publicKey) {
        boolean isRsaCert = false;
        try {
            isRsaCert = certType.equals(VerifyContext.RSA_CERT);
            Signature signature = this.signature;
            if (isRsaCert && publicKey instanceof Certificate2) {
                Certificate2 certificate = (Certificate2) publicKey;
                signature.initVerify(certificate.key);
            } else {
                signature.initVerify(publicKey);
            }
        } catch (InvalidKeyException e) {
            ErrorThrower.throwWrapped(e.getMessage(), e);
        }
    }

    @Override
    public final byte[] prepareData(byte[] bArr) {
        return bArr;
    }

    /**
     * The raw bytes are first converted according to signatureFormat, and a SignatureException is
     * rethrown wrapped.
     */
    @Override
    public final boolean verifySignature(byte[] bArr) {
        try {
            return signature.verify(SignatureHandler.convertSignature(signatureFormat, bArr));
        } catch (SignatureException e) {
            ErrorThrower.throwWrapped(e.getMessage(), e);
        }
        return false;
    }
}
