package libs;

/**
 * The VMPC stream cipher: a 256-byte permutation set up from key and IV (init, which subclasses
 * may replace with another key schedule), then one keystream byte per input byte.
 */
public class VmpcCipherBase {
    public byte counter;
    public byte[] permutation;
    public byte state;
    public byte[] workingKey;
    public byte[] workingIV;

    public String getAlgorithmName() {
        return "VMPC";
    }

    /** Key schedule: 768 rounds over the key, then 768 over the IV. */
    public void init(byte[] key, byte[] iv) {
        state = 0;
        permutation = new byte[256];
        for (int i = 0; i < 256; i++) {
            permutation[i] = (byte) i;
        }
        for (int m = 0; m < 768; m++) {
            state = permutation[(state + permutation[m & 0xff] + key[m % key.length]) & 0xff];
            byte temp = permutation[m & 0xff];
            permutation[m & 0xff] = permutation[state & 0xff];
            permutation[state & 0xff] = temp;
        }
        for (int m = 0; m < 768; m++) {
            state = permutation[(state + permutation[m & 0xff] + iv[m % iv.length]) & 0xff];
            byte temp = permutation[m & 0xff];
            permutation[m & 0xff] = permutation[state & 0xff];
            permutation[state & 0xff] = temp;
        }
        counter = 0;
    }

    /** Keeps key and IV (IV of 1 to 768 bytes) for reset, then runs the key schedule. */
    public void init(boolean forEncryption, Marker3 params) {
        if (!(params instanceof PrefixedByteSource) || !(((PrefixedByteSource) params).source instanceof AesKey)) {
            throw new IllegalArgumentException(getAlgorithmName() + " init parameters must include a key and an IV");
        }
        PrefixedByteSource ivParams = (PrefixedByteSource) params;
        this.workingIV = ivParams.data;
        if (workingIV == null || workingIV.length < 1 || workingIV.length > 768) {
            throw new IllegalArgumentException(getAlgorithmName() + " requires 1 to 768 bytes of IV");
        }
        this.workingKey = ((AesKey) ivParams.source).key;
        init(workingKey, workingIV);
    }

    public byte returnByte(byte in) {
        state = permutation[(state + permutation[counter & 0xff]) & 0xff];
        byte z = permutation[(permutation[permutation[state & 0xff] & 0xff] + 1) & 0xff];
        byte temp = permutation[counter & 0xff];
        permutation[counter & 0xff] = permutation[state & 0xff];
        permutation[state & 0xff] = temp;
        counter = (byte) ((counter + 1) & 0xff);
        return (byte) (in ^ z);
    }

    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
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

    public void reset() {
        init(workingKey, workingIV);
    }
}
