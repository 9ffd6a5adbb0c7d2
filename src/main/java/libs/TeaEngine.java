package libs;

/**
 * The TEA block cipher: 64-bit blocks, a 128-bit key, 32 cycles of the Feistel-like round with
 * the golden-ratio constant; words are big-endian.
 */
public final class TeaEngine implements StreamCipher {
    private static final int DELTA = 0x9E3779B9;
    private static final int DECRYPT_SUM = 0xC6EF3720;

    private int a, b, c, d;
    private boolean initialised;
    private boolean forEncryption;

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        if (!(params instanceof AesKey)) {
            throw new IllegalArgumentException("invalid parameter passed to TEA init - " + (params == null ? "null" : params.getClass().getName()));
        }
        byte[] key = ((AesKey) params).key;
        if (key.length != 16) {
            throw new IllegalArgumentException("TEA requires a 128 bit key");
        }
        this.forEncryption = forEncryption;
        this.a = readInt(key, 0);
        this.b = readInt(key, 4);
        this.c = readInt(key, 8);
        this.d = readInt(key, 12);
        this.initialised = true;
    }

    @Override
    public String getAlgorithmName() {
        return "TEA";
    }

    @Override
    public int getBlockSize() {
        return 8;
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        if (!initialised) {
            throw new IllegalStateException(getAlgorithmName() + " not initialised");
        }
        if (inOff + 8 > in.length) {
            throw new IllegalArgumentException("input buffer too short");
        }
        if (outOff + 8 > out.length) {
            throw new IllegalArgumentException("output buffer too short");
        }
        int v0 = readInt(in, inOff);
        int v1 = readInt(in, inOff + 4);
        if (forEncryption) {
            int sum = 0;
            for (int i = 0; i < 32; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + a) ^ (v1 + sum) ^ ((v1 >>> 5) + b);
                v1 += ((v0 << 4) + c) ^ (v0 + sum) ^ ((v0 >>> 5) + d);
            }
        } else {
            int sum = DECRYPT_SUM;
            for (int i = 0; i < 32; i++) {
                v1 -= ((v0 << 4) + c) ^ (v0 + sum) ^ ((v0 >>> 5) + d);
                v0 -= ((v1 << 4) + a) ^ (v1 + sum) ^ ((v1 >>> 5) + b);
                sum -= DELTA;
            }
        }
        writeInt(v0, out, outOff);
        writeInt(v1, out, outOff + 4);
        return 8;
    }

    @Override
    public void reset() {
    }

    private static int readInt(byte[] src, int off) {
        return (src[off] << 24) | ((src[off + 1] & 0xff) << 16) | ((src[off + 2] & 0xff) << 8) | (src[off + 3] & 0xff);
    }

    private static void writeInt(int v, byte[] out, int off) {
        out[off] = (byte) (v >>> 24);
        out[off + 1] = (byte) (v >>> 16);
        out[off + 2] = (byte) (v >>> 8);
        out[off + 3] = (byte) v;
    }
}
