package libs;

/**
 * SHA-1 (FIPS 180-4), the default digest of the signers, agreements and KDFs that are built with
 * one. The copy constructor takes over another instance's state, so a copy can finish separately.
 */
public final class DefaultSource implements Digest3 {
    private static final int DIGEST_LENGTH = 20;

    private final int[] h = new int[5];
    private final int[] w = new int[80];
    private final byte[] block = new byte[64];
    private int blockLength;
    private long byteCount;

    public DefaultSource() {
        reset();
    }

    public DefaultSource(DefaultSource other) {
        System.arraycopy(other.h, 0, h, 0, h.length);
        System.arraycopy(other.block, 0, block, 0, block.length);
        blockLength = other.blockLength;
        byteCount = other.byteCount;
    }

    @Override
    public final String getAlgorithm() {
        return "SHA-1";
    }

    @Override
    public final int getDigestLength() {
        return DIGEST_LENGTH;
    }

    @Override
    public final void reset() {
        h[0] = 0x67452301;
        h[1] = 0xefcdab89;
        h[2] = 0x98badcfe;
        h[3] = 0x10325476;
        h[4] = 0xc3d2e1f0;
        blockLength = 0;
        byteCount = 0;
    }

    @Override
    public final void write(byte value) {
        block[blockLength++] = value;
        byteCount++;
        if (blockLength == 64) {
            compress(block, 0);
            blockLength = 0;
        }
    }

    @Override
    public final void update(byte[] input, int offset, int length) {
        while (length > 0) {
            if (blockLength == 0 && length >= 64) {
                compress(input, offset);
                byteCount += 64;
                offset += 64;
                length -= 64;
            } else {
                write(input[offset++]);
                length--;
            }
        }
    }

    /** Pads, writes the 20-byte hash at offset and starts over. */
    @Override
    public final int doFinal(int offset, byte[] output) {
        long bits = byteCount << 3;
        write((byte) 0x80);
        while (blockLength != 56) {
            write((byte) 0);
        }
        for (int i = 7; i >= 0; i--) {
            write((byte) (bits >>> (8 * i)));
        }
        for (int i = 0; i < 5; i++) {
            output[offset + i * 4] = (byte) (h[i] >>> 24);
            output[offset + i * 4 + 1] = (byte) (h[i] >>> 16);
            output[offset + i * 4 + 2] = (byte) (h[i] >>> 8);
            output[offset + i * 4 + 3] = (byte) h[i];
        }
        reset();
        return DIGEST_LENGTH;
    }

    private void compress(byte[] in, int offset) {
        for (int t = 0; t < 16; t++) {
            int p = offset + t * 4;
            w[t] = (in[p] & 0xff) << 24 | (in[p + 1] & 0xff) << 16 | (in[p + 2] & 0xff) << 8 | (in[p + 3] & 0xff);
        }
        for (int t = 16; t < 80; t++) {
            w[t] = Integer.rotateLeft(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
        }
        int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
        for (int t = 0; t < 80; t++) {
            int f;
            int k;
            if (t < 20) {
                f = (b & c) | (~b & d);
                k = 0x5a827999;
            } else if (t < 40) {
                f = b ^ c ^ d;
                k = 0x6ed9eba1;
            } else if (t < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8f1bbcdc;
            } else {
                f = b ^ c ^ d;
                k = 0xca62c1d6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + k + w[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        h[0] += a;
        h[1] += b;
        h[2] += c;
        h[3] += d;
        h[4] += e;
    }
}
