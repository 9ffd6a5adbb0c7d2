package libs;

/**
 * RIPEMD-128 as a Digest3: two parallel lines of four 16-step rounds over little-endian words,
 * MD4-style padding. The copy constructor takes over another instance's state.
 */
public class Ripemd128Digest implements Digest3 {
    private static final int[] R = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
        3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12,
        1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2};
    private static final int[] R2 = {
        5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12,
        6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
        15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13,
        8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14};
    private static final int[] S = {
        11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8,
        7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
        11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5,
        11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12};
    private static final int[] S2 = {
        8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6,
        9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
        9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5,
        15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8};
    private static final int[] K = {0x00000000, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc};
    private static final int[] K2 = {0x50a28be6, 0x5c4dd124, 0x6d703ef3, 0x00000000};

    private final int[] h = new int[4];
    private final int[] x = new int[16];
    private final byte[] block = new byte[64];
    private int blockPos;
    private long byteCount;

    public Ripemd128Digest() {
        reset();
    }

    public Ripemd128Digest(Ripemd128Digest other) {
        System.arraycopy(other.h, 0, h, 0, 4);
        System.arraycopy(other.block, 0, block, 0, 64);
        this.blockPos = other.blockPos;
        this.byteCount = other.byteCount;
    }

    @Override
    public void write(byte value) {
        block[blockPos++] = value;
        byteCount++;
        if (blockPos == 64) {
            processBlock();
        }
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        for (int i = 0; i < length; i++) {
            write(input[offset + i]);
        }
    }

    /** Writes the 16-byte hash at offset and starts over. */
    @Override
    public int doFinal(int offset, byte[] output) {
        long bits = byteCount << 3;
        block[blockPos++] = (byte) 0x80;
        if (blockPos > 56) {
            java.util.Arrays.fill(block, blockPos, 64, (byte) 0);
            processBlock();
        }
        java.util.Arrays.fill(block, blockPos, 56, (byte) 0);
        for (int i = 0; i < 8; i++) {
            block[56 + i] = (byte) (bits >>> (8 * i));
        }
        processBlock();
        for (int i = 0; i < 16; i++) {
            output[offset + i] = (byte) (h[i >>> 2] >>> (8 * (i & 3)));
        }
        reset();
        return 16;
    }

    @Override
    public String getAlgorithm() {
        return "RIPEMD128";
    }

    @Override
    public int getDigestLength() {
        return 16;
    }

    @Override
    public void reset() {
        h[0] = 0x67452301;
        h[1] = 0xefcdab89;
        h[2] = 0x98badcfe;
        h[3] = 0x10325476;
        java.util.Arrays.fill(block, (byte) 0);
        blockPos = 0;
        byteCount = 0;
    }

    private static int f(int round, int b, int c, int d) {
        switch (round) {
            case 0: return b ^ c ^ d;
            case 1: return (b & c) | (~b & d);
            case 2: return (b | ~c) ^ d;
            default: return (b & d) | (c & ~d);
        }
    }

    private void processBlock() {
        for (int i = 0; i < 16; i++) {
            x[i] = (block[i * 4] & 0xff) | (block[i * 4 + 1] & 0xff) << 8
                    | (block[i * 4 + 2] & 0xff) << 16 | (block[i * 4 + 3] & 0xff) << 24;
        }
        int a = h[0], b = h[1], c = h[2], d = h[3];
        int a2 = a, b2 = b, c2 = c, d2 = d;
        for (int j = 0; j < 64; j++) {
            int round = j >>> 4;
            int t = Integer.rotateLeft(a + f(round, b, c, d) + x[R[j]] + K[round], S[j]);
            a = d;
            d = c;
            c = b;
            b = t;
            // The parallel line takes the functions in reverse order.
            t = Integer.rotateLeft(a2 + f(3 - round, b2, c2, d2) + x[R2[j]] + K2[round], S2[j]);
            a2 = d2;
            d2 = c2;
            c2 = b2;
            b2 = t;
        }
        int t = h[1] + c + d2;
        h[1] = h[2] + d + a2;
        h[2] = h[3] + a + b2;
        h[3] = h[0] + b + c2;
        h[0] = t;
        blockPos = 0;
    }
}
