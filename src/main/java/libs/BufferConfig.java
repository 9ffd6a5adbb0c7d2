package libs;

/**
 * CBC mode over a block cipher: each plaintext block is xored with the previous ciphertext block
 * (the IV for the first) before it is encrypted. The IV comes in a PrefixedByteSource around the
 * key; without one it is all zeros.
 */
public final class BufferConfig implements StreamCipher {
    public final StreamCipher cipher;
    public final int blockSize;
    public final byte[] iv;
    public final byte[] cbcV;
    public final byte[] cbcNextV;
    public boolean encrypting;

    public BufferConfig(StreamCipher cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        this.iv = new byte[blockSize];
        this.cbcV = new byte[blockSize];
        this.cbcNextV = new byte[blockSize];
    }

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        boolean wasEncrypting = encrypting;
        encrypting = forEncryption;
        if (params instanceof PrefixedByteSource) {
            PrefixedByteSource ivParam = (PrefixedByteSource) params;
            if (ivParam.data.length != blockSize) {
                throw new IllegalArgumentException("initialisation vector must be the same length as block size");
            }
            System.arraycopy(ivParam.data, 0, iv, 0, blockSize);
            params = ivParam.source;
        } else {
            java.util.Arrays.fill(iv, (byte) 0);
        }
        reset();
        // A null key keeps the engine's key, which only holds for the same direction.
        if (params != null) {
            cipher.init(forEncryption, params);
        } else if (wasEncrypting != forEncryption) {
            throw new IllegalArgumentException("cannot change encrypting state without providing key.");
        }
    }

    @Override
    public String getAlgorithmName() {
        return cipher.getAlgorithmName() + "/CBC";
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        if (inOff + blockSize > in.length) {
            DataLengthErrors.raise("input buffer too short");
        }
        if (encrypting) {
            for (int i = 0; i < blockSize; i++) {
                cbcV[i] ^= in[inOff + i];
            }
            int length = cipher.processBlock(0, outOff, cbcV, out);
            System.arraycopy(out, outOff, cbcV, 0, blockSize);
            return length;
        }
        System.arraycopy(in, inOff, cbcNextV, 0, blockSize);
        int length = cipher.processBlock(inOff, outOff, in, out);
        for (int i = 0; i < blockSize; i++) {
            out[outOff + i] ^= cbcV[i];
        }
        System.arraycopy(cbcNextV, 0, cbcV, 0, blockSize);
        return length;
    }

    @Override
    public void reset() {
        System.arraycopy(iv, 0, cbcV, 0, blockSize);
        java.util.Arrays.fill(cbcNextV, (byte) 0);
        cipher.reset();
    }
}
