package libs;

import java.security.MessageDigest;

/**
 * MD4 (RFC 1320) through the MessageDigest API, since the platform need not provide it.
 */
public final class Md4Digest extends MessageDigest {
    private final int[] state = new int[4];
    private final int[] x = new int[16];
    private final byte[] buffer = new byte[64];
    private int bufferLength;
    private long count;

    public Md4Digest() {
        super("MD4");
        engineReset();
    }

    @Override
    protected void engineReset() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        bufferLength = 0;
        count = 0;
    }

    @Override
    protected int engineGetDigestLength() {
        return 16;
    }

    @Override
    protected void engineUpdate(byte input) {
        buffer[bufferLength++] = input;
        count++;
        if (bufferLength == 64) {
            transform(buffer, 0);
            bufferLength = 0;
        }
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        while (len > 0) {
            if (bufferLength == 0 && len >= 64) {
                transform(input, offset);
                offset += 64;
                len -= 64;
                count += 64;
                continue;
            }
            engineUpdate(input[offset++]);
            len--;
        }
    }

    @Override
    protected byte[] engineDigest() {
        long bits = count << 3;
        engineUpdate((byte) 0x80);
        while (bufferLength != 56) {
            engineUpdate((byte) 0);
        }
        for (int i = 0; i < 8; i++) {
            engineUpdate((byte) (bits >>> (8 * i)));
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                out[i * 4 + j] = (byte) (state[i] >>> (8 * j));
            }
        }
        engineReset();
        return out;
    }

    private static int f(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    private static int g(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    private static int h(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private void transform(byte[] block, int offset) {
        for (int i = 0; i < 16; i++) {
            int p = offset + i * 4;
            x[i] = (block[p] & 0xff) | (block[p + 1] & 0xff) << 8 | (block[p + 2] & 0xff) << 16 | (block[p + 3] & 0xff) << 24;
        }
        int a = state[0], b = state[1], c = state[2], d = state[3];
        int[] s1 = {3, 7, 11, 19};
        for (int i = 0; i < 16; i++) {
            int t = a + f(b, c, d) + x[i];
            a = d; d = c; c = b;
            b = Integer.rotateLeft(t, s1[i % 4]);
        }
        int[] s2 = {3, 5, 9, 13};
        for (int i = 0; i < 16; i++) {
            int k = (i % 4) * 4 + i / 4;
            int t = a + g(b, c, d) + x[k] + 0x5a827999;
            a = d; d = c; c = b;
            b = Integer.rotateLeft(t, s2[i % 4]);
        }
        int[] s3 = {3, 9, 11, 15};
        int[] order = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
        for (int i = 0; i < 16; i++) {
            int t = a + h(b, c, d) + x[order[i]] + 0x6ed9eba1;
            a = d; d = c; c = b;
            b = Integer.rotateLeft(t, s3[i % 4]);
        }
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
}
