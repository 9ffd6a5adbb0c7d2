package libs;

/**
 * The AES (Rijndael) block cipher: 128-bit blocks, 128, 192 or 256-bit keys. The S-boxes are
 * worked out from the GF(2^8) inverse and the affine map when the class loads.
 */
public final class AesEngine implements StreamCipher {
    private static final byte[] SBOX = new byte[256];
    private static final byte[] INV_SBOX = new byte[256];

    static {
        int p = 1;
        int q = 1;
        do {
            // p runs through the field by powers of 3, q by powers of 1/3, so q is p's inverse.
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1b : 0)) & 0xff;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xff;
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (byte) (x ^ 0x63);
        } while (p != 1);
        SBOX[0] = 0x63;
        for (int i = 0; i < 256; i++) {
            INV_SBOX[SBOX[i] & 0xff] = (byte) i;
        }
    }

    private byte[] roundKeys;
    private int rounds;
    private boolean forEncryption;

    private static int rotl8(int x, int shift) {
        return ((x << shift) | (x >>> (8 - shift))) & 0xff;
    }

    private static int mul(int a, int b) {
        int r = 0;
        while (b != 0) {
            if ((b & 1) != 0) {
                r ^= a;
            }
            a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0);
            b >>>= 1;
        }
        return r;
    }

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        if (!(params instanceof AesKey)) {
            throw new IllegalArgumentException("invalid parameter passed to AES init - " + (params == null ? "null" : params.getClass().getName()));
        }
        byte[] key = ((AesKey) params).key;
        int nk = key.length / 4;
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new IllegalArgumentException("Key length not 128/192/256 bits.");
        }
        this.forEncryption = forEncryption;
        this.rounds = nk + 6;
        byte[] rk = new byte[16 * (rounds + 1)];
        System.arraycopy(key, 0, rk, 0, key.length);
        int rcon = 1;
        for (int i = key.length; i < rk.length; i += 4) {
            int t0 = rk[i - 4] & 0xff, t1 = rk[i - 3] & 0xff, t2 = rk[i - 2] & 0xff, t3 = rk[i - 1] & 0xff;
            int word = i / 4;
            if (word % nk == 0) {
                int t = t0;
                t0 = (SBOX[t1] & 0xff) ^ rcon;
                t1 = SBOX[t2] & 0xff;
                t2 = SBOX[t3] & 0xff;
                t3 = SBOX[t] & 0xff;
                rcon = mul(rcon, 2);
            } else if (nk > 6 && word % nk == 4) {
                t0 = SBOX[t0] & 0xff;
                t1 = SBOX[t1] & 0xff;
                t2 = SBOX[t2] & 0xff;
                t3 = SBOX[t3] & 0xff;
            }
            rk[i] = (byte) (rk[i - key.length] ^ t0);
            rk[i + 1] = (byte) (rk[i - key.length + 1] ^ t1);
            rk[i + 2] = (byte) (rk[i - key.length + 2] ^ t2);
            rk[i + 3] = (byte) (rk[i - key.length + 3] ^ t3);
        }
        this.roundKeys = rk;
    }

    @Override
    public String getAlgorithmName() {
        return "AES";
    }

    @Override
    public int getBlockSize() {
        return 16;
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        if (roundKeys == null) {
            throw new IllegalStateException("AES engine not initialised");
        }
        if (inOff + 16 > in.length) {
            throw new IllegalArgumentException("input buffer too short");
        }
        if (outOff + 16 > out.length) {
            throw new IllegalArgumentException("output buffer too short");
        }
        int[] s = new int[16];
        for (int i = 0; i < 16; i++) {
            s[i] = in[inOff + i] & 0xff;
        }
        if (forEncryption) {
            addRoundKey(s, 0);
            for (int round = 1; round <= rounds; round++) {
                for (int i = 0; i < 16; i++) {
                    s[i] = SBOX[s[i]] & 0xff;
                }
                s = shiftRows(s, 1);
                if (round != rounds) {
                    mixColumns(s, 2, 3, 1, 1);
                }
                addRoundKey(s, round);
            }
        } else {
            addRoundKey(s, rounds);
            for (int round = rounds - 1; round >= 0; round--) {
                s = shiftRows(s, 3);
                for (int i = 0; i < 16; i++) {
                    s[i] = INV_SBOX[s[i]] & 0xff;
                }
                addRoundKey(s, round);
                if (round != 0) {
                    mixColumns(s, 14, 11, 13, 9);
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            out[outOff + i] = (byte) s[i];
        }
        return 16;
    }

    @Override
    public void reset() {
    }

    private void addRoundKey(int[] s, int round) {
        for (int i = 0; i < 16; i++) {
            s[i] ^= roundKeys[round * 16 + i] & 0xff;
        }
    }

    /** Row r moves left by r * dir columns: dir 1 encrypts, dir 3 undoes it. */
    private static int[] shiftRows(int[] s, int dir) {
        int[] t = new int[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                t[r + 4 * c] = s[r + 4 * ((c + r * dir) % 4)];
            }
        }
        return t;
    }

    /** Multiplies each column by the circulant matrix whose first row is (m0, m1, m2, m3). */
    private static void mixColumns(int[] s, int m0, int m1, int m2, int m3) {
        for (int c = 0; c < 16; c += 4) {
            int a0 = s[c], a1 = s[c + 1], a2 = s[c + 2], a3 = s[c + 3];
            s[c] = mul(a0, m0) ^ mul(a1, m1) ^ mul(a2, m2) ^ mul(a3, m3);
            s[c + 1] = mul(a0, m3) ^ mul(a1, m0) ^ mul(a2, m1) ^ mul(a3, m2);
            s[c + 2] = mul(a0, m2) ^ mul(a1, m3) ^ mul(a2, m0) ^ mul(a3, m1);
            s[c + 3] = mul(a0, m1) ^ mul(a1, m2) ^ mul(a2, m3) ^ mul(a3, m0);
        }
    }
}
