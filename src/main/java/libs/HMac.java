/*
 * Keyed message authentication over a wrapped digest with a 64-byte block. init builds the inner
 * and outer pads from the key and primes the digest with the inner pad. update calls then feed the
 * message. doFinal hashes the outer pad together with the inner result and then resets, so the
 * same key is ready for the next message. init must run before update or doFinal.
 */
package libs;

public final class HMac implements Digest4 {
    public final int digestSize;
    public final Digest3 digest;
    /**
     * Key zero-padded to 64 bytes and XORed with 54. After init, reset feeds it back into the
     * digest.
     */
    public final byte[] innerPad = new byte[64];
    public byte[] outerPad = new byte[64];

    public HMac(Digest3 digest) {
        this.digest = digest;
        this.digestSize = digest.getDigestLength();
    }

    @Override
    public final void updateByte(byte b) {
        this.digest.write(b);
    }

    @Override
    public final java.lang.String getAlgorithmName() {
        return this.digest.getAlgorithm().concat("/HMAC");
    }

    @Override
    public final void init(Marker3 params) {
        Digest3 digest = this.digest;
        digest.reset();
        byte[] key = ((AesKey) params).key;
        int length = key.length;
        byte[] bArr = this.innerPad;
        // A 100-byte key is replaced by its digest output, then zero-padded to 64 bytes. A 20-byte
        // key is copied and padded with 44 zeros.
        if (length > 64) {
            // Keys longer than the block size are hashed first
            digest.update(key, 0, key.length);
            digest.doFinal(0, bArr);
            int i = this.digestSize;
            while (i < bArr.length) {
                bArr[i] = 0;
                i++;
            }
        } else {
            java.lang.System.arraycopy(key, 0, bArr, 0, key.length);
            int length2 = key.length;
            while (length2 < bArr.length) {
                bArr[length2] = 0;
                length2++;
            }
        }
        // The outer pad is copied from the padded key before the inner pad is XORed, so both pads
        // come from the same key bytes.
        byte[] bArr2 = new byte[bArr.length];
        this.outerPad = bArr2;
        byte[] bArr3 = this.innerPad;
        java.lang.System.arraycopy(bArr3, 0, bArr2, 0, bArr3.length);
        int i2 = 0;
        while (true) {
            byte[] bArr4 = this.innerPad;
            if (i2 >= bArr4.length) {
                break;
            }
            bArr4[i2] = (byte) (bArr4[i2] ^ 54);
            i2++;
        }
        int i3 = 0;
        while (true) {
            byte[] bArr5 = this.outerPad;
            if (i3 >= bArr5.length) {
                // bArr is the inner pad here, so message bytes given to update are hashed after
                // it.
                digest.update(bArr, 0, bArr.length);
                return;
            } else {
                bArr5[i3] = (byte) (92 ^ bArr5[i3]);
                i3++;
            }
        }
    }

    @Override
    public final int doFinal(byte[] bArr) {
        int i = this.digestSize;
        byte[] bArr2 = new byte[i];
        Digest3 digest = this.digest;
        // The inner hash covers the inner pad and the message. The outer hash below covers the
        // outer pad and then that inner hash, and it is written from offset 0 of the caller's
        // array.
        digest.doFinal(0, bArr2);
        byte[] bArr3 = this.outerPad;
        digest.update(bArr3, 0, bArr3.length);
        digest.update(bArr2, 0, i);
        int iC = digest.doFinal(0, bArr);
        // Re-primes the digest with the inner pad, so a new message can follow without calling
        // init again.
        reset();
        return iC;
    }

    @Override
    public final int getDigestSize() {
        return this.digestSize;
    }

    @Override
    public final void reset() {
        Digest3 digest = this.digest;
        digest.reset();
        byte[] bArr = this.innerPad;
        digest.update(bArr, 0, bArr.length);
    }

    @Override
    public final void update(byte[] bArr, int i, int i2) {
        this.digest.update(bArr, i, i2);
    }
}
