/*
 * Derives a secret key from a password using a single-iteration PBE key factory supplied by a
 * CryptoProviderSource. It can also make the third 8-byte block of a long key repeat the first.
 */
package libs;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;

import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class OpenSslPbkdf {

    public static final int ZERO = 0;

    static {
        // Groups scheme identifiers into two local sets and maps identifiers to key lengths in
        // bits, for example 256 for cipher256Id.
        HashMap hashMap = new HashMap();
        HashSet hashSet = new HashSet();
        HashSet hashSet2 = new HashSet();
        hashSet.add(Constants.schemeOneFirstId);
        hashSet.add(Constants.schemeOneSecondId);
        hashSet.add(Constants.schemeOneThirdId);
        hashSet.add(Constants.schemeOneFourthId);
        hashSet.add(Constants.schemeOneFifthId);
        hashSet.add(Constants.schemeOneSixthId);
        hashSet2.add(Constants.schemeTwoId);
        hashSet2.add(Constants.schemeTwo192Id);
        hashSet2.add(Algorithms.cipher128Id);
        hashSet2.add(Algorithms.cipher192Id);
        hashSet2.add(Algorithms.cipher256Id);
        hashMap.put(Constants.schemeTwo192Id.id, 192);
        hashMap.put(Algorithms.cipher128Id.id, 128);
        hashMap.put(Algorithms.cipher192Id.id, 192);
        hashMap.put(Algorithms.cipher256Id.id, 256);
        hashMap.put(Constants.pbe128FirstId.id, 128);
        hashMap.put(Constants.pbe40FirstId, 40);
        hashMap.put(Constants.pbe128SecondId, 128);
        hashMap.put(Constants.pbe192Id, 192);
        hashMap.put(Constants.pbe128ThirdId, 128);
        hashMap.put(Constants.pbe40SecondId, 40);
    }


    public static SecretKeySpec deriveKey(CryptoProviderSource cryptoProviderSource, char[] cArr, java.lang.String str, int i, byte[] bArr, boolean z) throws WrappedIOException {
        try {
            // The length i is in bytes: i = 24 asks the factory for 192 bits, with one iteration
            // and bArr as the salt.
            PBEKeySpec pBEKeySpec = new PBEKeySpec(cArr, bArr, 1, i * 8);
            byte[] encoded = cryptoProviderSource.getSecretKeyFactory().generateSecret(pBEKeySpec).getEncoded();

            // When z is set and the key has at least 24 bytes, bytes 0 to 7 are copied over bytes
            // 16 to 23, so a 24-byte key reads block1, block2, block1.
            if (z && encoded.length >= 24) {
                java.lang.System.arraycopy(encoded, 0, encoded, 16, 8);
            }
            return new SecretKeySpec(encoded, str);
        } catch (GeneralSecurityException e) {
            throw new WrappedIOException("Unable to create OpenSSL PBDKF: " + e.getMessage(), e);
        }
    }
}
