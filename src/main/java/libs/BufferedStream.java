package libs;

/**
 * HMAC (RFC 2104) over any Digest3. The pad block is the digest's input block: the byte length of
 * a DigestBase, the rate of a Keccak FixedBuffer, 128 bytes for SHA-384 and SHA-512, else 64.
 * init takes an AesKey holding the MAC key.
 */
public final class BufferedStream implements Digest4 {
    private final Digest3 digest;
    private final int digestSize;
    private final byte[] inputPad;
    private final byte[] outputBuf;

    public BufferedStream(Digest3 digest) {
        this.digest = digest;
        this.digestSize = digest.getDigestLength();
        this.inputPad = new byte[blockLength(digest)];
        this.outputBuf = new byte[inputPad.length + digestSize];
    }

    private static int blockLength(Digest3 digest) {
        if (digest instanceof DigestBase) {
            return ((DigestBase) digest).getByteLength();
        }
        if (digest instanceof FixedBuffer) {
            return 200 - ((FixedBuffer) digest).bitLength / 4;
        }
        String name = digest.getAlgorithm();
        return name.startsWith("SHA-384") || name.startsWith("SHA-512") ? 128 : 64;
    }

    @Override
    public void init(Marker3 params) {
        digest.reset();
        byte[] key = ((AesKey) params).key;
        int keyLength = key.length;
        if (keyLength > inputPad.length) {
            // Keys longer than the block are hashed first.
            digest.update(key, 0, keyLength);
            digest.doFinal(0, inputPad);
            keyLength = digestSize;
        } else {
            System.arraycopy(key, 0, inputPad, 0, keyLength);
        }
        java.util.Arrays.fill(inputPad, keyLength, inputPad.length, (byte) 0);
        System.arraycopy(inputPad, 0, outputBuf, 0, inputPad.length);
        for (int i = 0; i < inputPad.length; i++) {
            inputPad[i] ^= 0x36;
            outputBuf[i] ^= 0x5C;
        }
        digest.update(inputPad, 0, inputPad.length);
    }

    @Override
    public String getAlgorithmName() {
        return digest.getAlgorithm() + "/HMAC";
    }

    @Override
    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    @Override
    public void updateByte(byte input) {
        digest.write(input);
    }

    /** Produces H((K xor opad) || H((K xor ipad) || message)) and re-primes for the same key. */
    @Override
    public int doFinal(byte[] out) {
        digest.doFinal(inputPad.length, outputBuf);
        digest.update(outputBuf, 0, outputBuf.length);
        int length = digest.doFinal(0, out);
        java.util.Arrays.fill(outputBuf, inputPad.length, outputBuf.length, (byte) 0);
        reset();
        return length;
    }

    @Override
    public int getDigestSize() {
        return digestSize;
    }

    /** Keeps the key: the digest restarts with the inner pad. */
    @Override
    public void reset() {
        digest.reset();
        digest.update(inputPad, 0, inputPad.length);
    }
}
