/*
 * Wraps the DSTU 4145 signature engine so that signature octets are carried in reversed byte
 * order. Signing takes the base signature's octet string, reverses it and re-encodes it. Verifying
 * decodes the octet string, reverses it back and hands the re-encoded bytes to the base verifier.
 * Failures are raised as SignatureException through helper calls.
 */
package libs;

import java.io.IOException;
import java.security.SignatureException;

import org.bouncycastle.jcajce.provider.asymmetric.dstu.SignatureSpi;

public class ReversingSignature extends SignatureSpi {
    /**
     * Swaps bytes in place from both ends toward the middle; for odd lengths the middle byte stays
     * put, so {1,2,3} becomes {3,2,1}.
     */
    public static void reverse(byte[] bytes) {
        for (int i = 0; i < bytes.length / 2; i++) {
            byte b = bytes[i];
            bytes[i] = bytes[(bytes.length - 1) - i];
            bytes[(bytes.length - 1) - i] = b;
        }
    }

    @Override // SignatureSpi (DSTU 4145)
    public final byte[] engineSign() throws SignatureException {
        byte[] signature = OctetString.fromObject(super.engineSign()).getOctets();
        reverse(signature);
        try {
            return new ByteArrayPart(signature).getEncoded();
        } catch (Exception e) {
            Errors.throwSignature(e);
            return null;
        }
    }

    @Override // SignatureSpi (DSTU 4145)
    public final boolean engineVerify(byte[] bytes) throws SignatureException {
        byte[] signature;
        try {
            // The input must decode to an OctetString; a decode failure is reported as a signature
            // error.
            signature = ((OctetString) Theme.decode(bytes)).getOctets();
        } catch (IOException e) {
            Dispatcher.throwSignatureError("error decoding signature bytes.");
            return false;
        }
        reverse(signature);
        try {
            return super.engineVerify(new ByteArrayPart(signature).getEncoded());
        } catch (SignatureException e2) {
            // Rethrown unchanged, so the generic handler below wraps only other exception types.
            throw e2;
        } catch (Exception e3) {
            Errors.throwSignature(e3);
            return false;
        }
    }
}
