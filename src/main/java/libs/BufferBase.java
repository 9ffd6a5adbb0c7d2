package libs;

import java.security.MessageDigest;

/**
 * SHA-3 (FIPS 202) as a MessageDigest: the Keccak-f[1600] sponge with a capacity of twice the
 * output length in bits (224, 256, 384 or 512) and the SHA-3 domain padding.
 */
public class BufferBase extends MessageDigest implements Cloneable {
    private static final long[] ROUND_CONSTANTS = {
        0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L,
        0x000000000000808bL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
        0x000000000000008aL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
        0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
        0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
        0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
    };
    private static final int[] ROTATIONS = {
        0, 1, 62, 28, 27, 36, 44, 6, 55, 20, 3, 10, 43, 25, 39, 41, 45, 15, 21, 8, 18, 2, 61, 56, 14
    };

    private final int digestLength;
    private final int rate;
    private long[] state = new long[25];
    private int pos;

    public BufferBase(int bitLength) {
        super("SHA3-" + bitLength);
        if (bitLength != 224 && bitLength != 256 && bitLength != 384 && bitLength != 512) {
            throw new IllegalArgumentException("'bitLength' " + bitLength + " not supported for SHA-3");
        }
        this.digestLength = bitLength / 8;
        this.rate = 200 - 2 * digestLength;
    }

    @Override
    protected int engineGetDigestLength() {
        return digestLength;
    }

    @Override
    protected void engineUpdate(byte input) {
        state[pos >>> 3] ^= (input & 0xffL) << (8 * (pos & 7));
        if (++pos == rate) {
            permute(state);
            pos = 0;
        }
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        for (int i = 0; i < len; i++) {
            engineUpdate(input[offset + i]);
        }
    }

    @Override
    protected byte[] engineDigest() {
        state[pos >>> 3] ^= 0x06L << (8 * (pos & 7));
        state[(rate - 1) >>> 3] ^= 0x80L << (8 * ((rate - 1) & 7));
        permute(state);
        byte[] out = new byte[digestLength];
        for (int i = 0; i < digestLength; i++) {
            out[i] = (byte) (state[i >>> 3] >>> (8 * (i & 7)));
        }
        engineReset();
        return out;
    }

    @Override
    protected void engineReset() {
        java.util.Arrays.fill(state, 0L);
        pos = 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BufferBase copy = (BufferBase) super.clone();
        copy.state = state.clone();
        return copy;
    }

    static void permute(long[] a) {
        long[] b = new long[25];
        long[] c = new long[5];
        for (int round = 0; round < 24; round++) {
            for (int x = 0; x < 5; x++) {
                c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
            }
            for (int x = 0; x < 5; x++) {
                long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
                for (int y = 0; y < 25; y += 5) {
                    a[x + y] ^= d;
                }
            }
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROTATIONS[x + 5 * y]);
                }
            }
            for (int y = 0; y < 25; y += 5) {
                for (int x = 0; x < 5; x++) {
                    a[x + y] = b[x + y] ^ (~b[(x + 1) % 5 + y] & b[(x + 2) % 5 + y]);
                }
            }
            a[0] ^= ROUND_CONSTANTS[round];
        }
    }
}
