package libs;

/**
 * SHA-224 (FIPS 180-4) as a Digest3: SHA-256's compression with its own initial values, cut to
 * 28 bytes. Written out because the platform offers no SHA-224 on Android 5.0 (API 21). The copy
 * constructor takes over another instance's state, so a copy can finish separately.
 */
public class DsBuffer implements Digest3 {
    private static final int DIGEST_LENGTH = 28;
    private static final int[] K = {
            0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
            0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
            0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
            0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
            0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
            0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
            0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
            0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

    private final int[] h = new int[8];
    private final int[] w = new int[64];
    private final byte[] block = new byte[64];
    private int blockLength;
    private long byteCount;

    public DsBuffer() {
        reset();
    }

    public DsBuffer(DsBuffer other) {
        System.arraycopy(other.h, 0, h, 0, h.length);
        System.arraycopy(other.block, 0, block, 0, block.length);
        blockLength = other.blockLength;
        byteCount = other.byteCount;
    }

    @Override
    public String getAlgorithm() {
        return "SHA-224";
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    @Override
    public void reset() {
        h[0] = 0xc1059ed8;
        h[1] = 0x367cd507;
        h[2] = 0x3070dd17;
        h[3] = 0xf70e5939;
        h[4] = 0xffc00b31;
        h[5] = 0x68581511;
        h[6] = 0x64f98fa7;
        h[7] = 0xbefa4fa4;
        blockLength = 0;
        byteCount = 0;
    }

    @Override
    public void write(byte value) {
        block[blockLength++] = value;
        byteCount++;
        if (blockLength == 64) {
            compress(block, 0);
            blockLength = 0;
        }
    }

    @Override
    public void update(byte[] input, int offset, int length) {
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

    /** Pads, writes the 28-byte hash at offset and starts over. */
    @Override
    public int doFinal(int offset, byte[] output) {
        long bits = byteCount << 3;
        write((byte) 0x80);
        while (blockLength != 56) {
            write((byte) 0);
        }
        for (int i = 7; i >= 0; i--) {
            write((byte) (bits >>> (8 * i)));
        }
        for (int i = 0; i < 7; i++) {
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
        for (int t = 16; t < 64; t++) {
            int s0 = Integer.rotateRight(w[t - 15], 7) ^ Integer.rotateRight(w[t - 15], 18) ^ (w[t - 15] >>> 3);
            int s1 = Integer.rotateRight(w[t - 2], 17) ^ Integer.rotateRight(w[t - 2], 19) ^ (w[t - 2] >>> 10);
            w[t] = w[t - 16] + s0 + w[t - 7] + s1;
        }
        int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], hh = h[7];
        for (int t = 0; t < 64; t++) {
            int s1 = Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25);
            int ch = (e & f) ^ (~e & g);
            int temp1 = hh + s1 + ch + K[t] + w[t];
            int s0 = Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22);
            int maj = (a & b) ^ (a & c) ^ (b & c);
            int temp2 = s0 + maj;
            hh = g;
            g = f;
            f = e;
            e = d + temp1;
            d = c;
            c = b;
            b = a;
            a = temp1 + temp2;
        }
        h[0] += a;
        h[1] += b;
        h[2] += c;
        h[3] += d;
        h[4] += e;
        h[5] += f;
        h[6] += g;
        h[7] += hh;
    }
}
