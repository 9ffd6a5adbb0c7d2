package libs;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * The CAST-128 (CAST5) block cipher as this project's StreamCipher, on Bouncy Castle's engine (its
 * S-boxes, key schedule and round functions). Cast6Engine builds CAST-256 on the same round
 * functions f1 to f3 and word helpers, and overrides setKey and the block methods.
 */
public class DefaultCipherSet extends CAST5Engine implements StreamCipher {
    private boolean encrypting;

    public String getName() {
        return "CAST5";
    }

    @Override
    public String getAlgorithmName() {
        return getName();
    }

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        if (!(params instanceof AesKey)) {
            throw new IllegalArgumentException("invalid parameter passed to " + getName() + " init - "
                    + (params == null ? "null" : params.getClass().getName()));
        }
        this.encrypting = forEncryption;
        setKey(((AesKey) params).key);
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        int size = getBlockSize();
        if (inOff + size > in.length) {
            throw new IllegalArgumentException("input buffer too short");
        }
        if (outOff + size > out.length) {
            throw new IllegalArgumentException("output buffer too short");
        }
        return encrypting ? encryptBlock(inOff, outOff, in, out) : decryptBlock(inOff, outOff, in, out);
    }

    /** Encrypts one block; returns the bytes written. */
    public int encryptBlock(int inOff, int outOff, byte[] in, byte[] out) {
        return encryptBlock(in, inOff, out, outOff);
    }

    public int decryptBlock(int inOff, int outOff, byte[] in, byte[] out) {
        return decryptBlock(in, inOff, out, outOff);
    }

    /** The three CAST round functions of a data word with the masking and rotation keys. */
    public final int f1(int data, int maskKey, int rotationKey) {
        return F1(data, maskKey, rotationKey);
    }

    public final int f2(int data, int maskKey, int rotationKey) {
        return F2(data, maskKey, rotationKey);
    }

    public final int f3(int data, int maskKey, int rotationKey) {
        return F3(data, maskKey, rotationKey);
    }

    /** The big-endian word at offset. */
    public final int bytesToInt(int offset, byte[] bytes) {
        return BytesTo32bits(bytes, offset);
    }

    public final void intToBytes(int value, int offset, byte[] bytes) {
        Bits32ToBytes(value, bytes, offset);
    }
}
