package libs;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;

/**
 * The IES engine (IEEE 1363a / ISO 18033-2 DHIES/ECIES): the shared value of our key and the
 * other side's, with the ephemeral public value V in front, is run through the KDF. Without a
 * block cipher the first bytes give the MAC key and the rest the keystream the message is XORed
 * with; with one, the first bytes are the cipher key (IV from the parameters' nonce) and the next
 * the MAC key. The output is V || C || T, T the MAC of C, the encoding vector and its length tag.
 */
public final class PolicyWrapper {
    public final AgreementEngine agreement;
    public final KdfGeneratorBase.Kdf kdf;
    public final Digest4 mac;
    public final PaddedBlockCipher cipher;

    public PolicyWrapper(AgreementEngine agreement, KdfGeneratorBase.Kdf kdf, Digest4 mac) {
        this(agreement, kdf, mac, null);
    }

    public PolicyWrapper(AgreementEngine agreement, KdfGeneratorBase.Kdf kdf, Digest4 mac, PaddedBlockCipher cipher) {
        this.agreement = agreement;
        this.kdf = kdf;
        this.mac = mac;
        this.cipher = cipher;
    }

    private byte[] macOf(byte[] key, byte[] c, int cOff, int cLen, byte[] encoding, boolean withV) {
        mac.init(new AesKey(key));
        mac.update(c, cOff, cLen);
        if (encoding != null) {
            mac.update(encoding, 0, encoding.length);
        }
        if (withV) {
            byte[] lengthTag = new byte[8];
            long bits = encoding == null ? 0L : encoding.length * 8L;
            for (int i = 0; i < 8; i++) {
                lengthTag[i] = (byte) (bits >>> (56 - 8 * i));
            }
            mac.update(lengthTag, 0, 8);
        }
        byte[] t = new byte[mac.getDigestSize()];
        mac.doFinal(t);
        return t;
    }

    /**
     * Encrypts (V, if any, in front) or decrypts (V already taken off the front) in[inOff, inOff +
     * inLen) with our key ourKey and the other side's key otherKey.
     */
    public byte[] process(boolean forEncryption, BaseFilter ourKey, BaseFilter otherKey, byte[] v, byte[] in, int inOff, int inLen,
                          byte[] derivation, byte[] encoding, int macKeySize, int cipherKeySize, byte[] nonce) throws GeneralSecurityException {
        agreement.initAgreement(ourKey);
        byte[] z = BigIntUtil.toFixedBytes(agreement.getFieldSize(), agreement.calculateAgreement(otherKey));
        byte[] vz = new byte[v.length + z.length];
        System.arraycopy(v, 0, vz, 0, v.length);
        System.arraycopy(z, 0, vz, v.length, z.length);
        kdf.init(new KdfParameters(vz, derivation != null ? derivation : new byte[0]));
        int macSize = mac.getDigestSize();
        int cLen = forEncryption ? inLen : inLen - macSize;
        if (cLen < 0) {
            throw new BadPaddingException("length of input must be greater than the MAC");
        }
        byte[] c;
        byte[] k2 = new byte[macKeySize / 8];
        if (cipher == null) {
            byte[] k1 = new byte[cLen];
            byte[] k = new byte[k1.length + k2.length];
            kdf.generateBytes(k.length, k);
            if (v.length != 0) {
                System.arraycopy(k, 0, k2, 0, k2.length);
                System.arraycopy(k, k2.length, k1, 0, k1.length);
            } else {
                System.arraycopy(k, 0, k1, 0, k1.length);
                System.arraycopy(k, cLen, k2, 0, k2.length);
            }
            c = new byte[cLen];
            for (int i = 0; i < cLen; i++) {
                c[i] = (byte) (in[inOff + i] ^ k1[i]);
            }
        } else {
            byte[] k1 = new byte[cipherKeySize / 8];
            byte[] k = new byte[k1.length + k2.length];
            kdf.generateBytes(k.length, k);
            System.arraycopy(k, 0, k1, 0, k1.length);
            System.arraycopy(k, k1.length, k2, 0, k2.length);
            Marker3 key = nonce != null ? new PrefixedByteSource(new AesKey(k1), nonce) : new AesKey(k1);
            if (!forEncryption) {
                // The MAC is checked before anything is decrypted.
                checkMac(k2, in, inOff, cLen, encoding, v.length != 0);
            }
            c = cipher.doFinal(forEncryption, key, in, inOff, cLen);
            if (!forEncryption) {
                return c;
            }
        }
        if (forEncryption) {
            byte[] t = macOf(k2, c, 0, c.length, encoding, v.length != 0);
            byte[] out = new byte[v.length + c.length + t.length];
            System.arraycopy(v, 0, out, 0, v.length);
            System.arraycopy(c, 0, out, v.length, c.length);
            System.arraycopy(t, 0, out, v.length + c.length, t.length);
            return out;
        }
        checkMac(k2, in, inOff, cLen, encoding, v.length != 0);
        return c;
    }

    private void checkMac(byte[] key, byte[] in, int inOff, int cLen, byte[] encoding, boolean withV) throws BadPaddingException {
        byte[] t = macOf(key, in, inOff, cLen, encoding, withV);
        if (!MessageDigest.isEqual(t, java.util.Arrays.copyOfRange(in, inOff + cLen, inOff + cLen + t.length))) {
            throw new BadPaddingException("invalid MAC");
        }
    }
}
