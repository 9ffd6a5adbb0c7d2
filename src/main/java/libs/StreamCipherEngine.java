package libs;

/**
 * The Salsa20/20 stream cipher (16- or 32-byte key, 8-byte nonce) and its extended-nonce form
 * XSalsa20 (32-byte key, 24-byte nonce: HSalsa20 of the key and the first 16 nonce bytes gives the
 * Salsa20 key for the last 8). init picks the form by the nonce length.
 */
public final class StreamCipherEngine {
    private static final int[] SIGMA = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};
    private static final int[] TAU = {0x61707865, 0x3120646e, 0x79622d36, 0x6b206574};

    private final int[] state = new int[16];
    private final int[] block = new int[16];
    private final byte[] keyStream = new byte[64];
    private int index;
    private byte[] key;
    private byte[] nonce;
    private boolean initialised;

    public String getAlgorithmName() {
        return nonce != null && nonce.length == 24 ? "XSalsa20" : "Salsa20";
    }

    /** Sets key and nonce and starts at keystream position 0; the direction does not matter. */
    public void init(byte[] key, byte[] nonce) {
        if (nonce == null || (nonce.length != 8 && nonce.length != 24)) {
            throw new IllegalArgumentException("Salsa20 requires exactly 8 bytes of IV, XSalsa20 24");
        }
        if (key == null || (key.length != 16 && key.length != 32) || (nonce.length == 24 && key.length != 32)) {
            throw new IllegalArgumentException(getAlgorithmName() + " requires a 256 bit key" + (nonce.length == 8 ? " or a 128 bit key" : ""));
        }
        this.key = key.clone();
        this.nonce = nonce.clone();
        this.initialised = true;
        reset();
    }

    public void reset() {
        if (nonce.length == 24) {
            // HSalsa20: the Salsa20 rounds over key and first nonce half, without the final add.
            setState(key, nonce, 0);
            int[] x = state.clone();
            rounds(x);
            int[] sub = {x[0], x[5], x[10], x[15], x[6], x[7], x[8], x[9]};
            byte[] subKey = new byte[32];
            for (int i = 0; i < 8; i++) {
                writeLE(sub[i], subKey, i * 4);
            }
            setState(subKey, nonce, 16);
        } else {
            setState(key, nonce, 0);
        }
        index = 64;
    }

    public byte returnByte(byte in) {
        if (index == 64) {
            nextBlock();
        }
        return (byte) (in ^ keyStream[index++]);
    }

    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        if (!initialised) {
            throw new IllegalStateException(getAlgorithmName() + " not initialised");
        }
        if (inOff + len > in.length) {
            throw new IllegalArgumentException("input buffer too short");
        }
        if (outOff + len > out.length) {
            throw new IllegalArgumentException("output buffer too short");
        }
        for (int i = 0; i < len; i++) {
            out[outOff + i] = returnByte(in[inOff + i]);
        }
        return len;
    }

    private void setState(byte[] k, byte[] n, int nonceOff) {
        int[] c = k.length == 32 ? SIGMA : TAU;
        int second = k.length == 32 ? 16 : 0;
        state[0] = c[0];
        state[5] = c[1];
        state[10] = c[2];
        state[15] = c[3];
        for (int i = 0; i < 4; i++) {
            state[1 + i] = readLE(k, i * 4);
            state[11 + i] = readLE(k, second + i * 4);
        }
        state[6] = readLE(n, nonceOff);
        state[7] = readLE(n, nonceOff + 4);
        if (n.length - nonceOff >= 16) {
            // HSalsa20 takes 16 nonce bytes where Salsa20 has nonce and counter.
            state[8] = readLE(n, nonceOff + 8);
            state[9] = readLE(n, nonceOff + 12);
        } else {
            state[8] = 0;
            state[9] = 0;
        }
    }

    private void nextBlock() {
        System.arraycopy(state, 0, block, 0, 16);
        rounds(block);
        for (int i = 0; i < 16; i++) {
            writeLE(block[i] + state[i], keyStream, i * 4);
        }
        // 64-bit block counter in words 8 and 9.
        if (++state[8] == 0) {
            state[9]++;
        }
        index = 0;
    }

    private static void rounds(int[] x) {
        for (int i = 0; i < 10; i++) {
            x[4] ^= Integer.rotateLeft(x[0] + x[12], 7);
            x[8] ^= Integer.rotateLeft(x[4] + x[0], 9);
            x[12] ^= Integer.rotateLeft(x[8] + x[4], 13);
            x[0] ^= Integer.rotateLeft(x[12] + x[8], 18);
            x[9] ^= Integer.rotateLeft(x[5] + x[1], 7);
            x[13] ^= Integer.rotateLeft(x[9] + x[5], 9);
            x[1] ^= Integer.rotateLeft(x[13] + x[9], 13);
            x[5] ^= Integer.rotateLeft(x[1] + x[13], 18);
            x[14] ^= Integer.rotateLeft(x[10] + x[6], 7);
            x[2] ^= Integer.rotateLeft(x[14] + x[10], 9);
            x[6] ^= Integer.rotateLeft(x[2] + x[14], 13);
            x[10] ^= Integer.rotateLeft(x[6] + x[2], 18);
            x[3] ^= Integer.rotateLeft(x[15] + x[11], 7);
            x[7] ^= Integer.rotateLeft(x[3] + x[15], 9);
            x[11] ^= Integer.rotateLeft(x[7] + x[3], 13);
            x[15] ^= Integer.rotateLeft(x[11] + x[7], 18);
            x[1] ^= Integer.rotateLeft(x[0] + x[3], 7);
            x[2] ^= Integer.rotateLeft(x[1] + x[0], 9);
            x[3] ^= Integer.rotateLeft(x[2] + x[1], 13);
            x[0] ^= Integer.rotateLeft(x[3] + x[2], 18);
            x[6] ^= Integer.rotateLeft(x[5] + x[4], 7);
            x[7] ^= Integer.rotateLeft(x[6] + x[5], 9);
            x[4] ^= Integer.rotateLeft(x[7] + x[6], 13);
            x[5] ^= Integer.rotateLeft(x[4] + x[7], 18);
            x[11] ^= Integer.rotateLeft(x[10] + x[9], 7);
            x[8] ^= Integer.rotateLeft(x[11] + x[10], 9);
            x[9] ^= Integer.rotateLeft(x[8] + x[11], 13);
            x[10] ^= Integer.rotateLeft(x[9] + x[8], 18);
            x[12] ^= Integer.rotateLeft(x[15] + x[14], 7);
            x[13] ^= Integer.rotateLeft(x[12] + x[15], 9);
            x[14] ^= Integer.rotateLeft(x[13] + x[12], 13);
            x[15] ^= Integer.rotateLeft(x[14] + x[13], 18);
        }
    }

    private static int readLE(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static void writeLE(int v, byte[] b, int off) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }
}
