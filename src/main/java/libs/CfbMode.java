package libs;

/**
 * Cipher feedback (CFB) mode over a block engine: the engine, always encrypting, turns the
 * feedback register into key stream, which is XORed with the data; the cipher text is fed back.
 * Each call handles blockSize bytes; the IV comes in a PrefixedByteSource, shorter IVs are
 * zero-padded at the front.
 */
public final class CfbMode implements StreamCipher {
    private final StreamCipher cipher;
    private final int blockSize;
    private final byte[] iv;
    private final byte[] cfbV;
    private final byte[] cfbOutV;
    private boolean encrypting;

    public CfbMode(StreamCipher cipher, int bitBlockSize) {
        if (bitBlockSize > cipher.getBlockSize() * 8 || bitBlockSize < 8 || bitBlockSize % 8 != 0) {
            throw new IllegalArgumentException("CFB" + bitBlockSize + " not supported");
        }
        this.cipher = cipher;
        this.blockSize = bitBlockSize / 8;
        this.iv = new byte[cipher.getBlockSize()];
        this.cfbV = new byte[cipher.getBlockSize()];
        this.cfbOutV = new byte[cipher.getBlockSize()];
    }

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        this.encrypting = forEncryption;
        if (params instanceof PrefixedByteSource) {
            PrefixedByteSource ivParam = (PrefixedByteSource) params;
            byte[] ivBytes = ivParam.data;
            java.util.Arrays.fill(iv, (byte) 0);
            if (ivBytes.length < iv.length) {
                System.arraycopy(ivBytes, 0, iv, iv.length - ivBytes.length, ivBytes.length);
            } else {
                System.arraycopy(ivBytes, 0, iv, 0, iv.length);
            }
            params = ivParam.source;
        }
        reset();
        if (params != null) {
            cipher.init(true, params);
        }
    }

    @Override
    public String getAlgorithmName() {
        return cipher.getAlgorithmName() + "/CFB" + (blockSize * 8);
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
        if (outOff + blockSize > out.length) {
            DataLengthErrors.raise("output buffer too short");
        }
        cipher.processBlock(0, 0, cfbV, cfbOutV);
        // The register shifts left by blockSize bytes and takes the cipher text at its end: the
        // output when encrypting, the input when decrypting.
        System.arraycopy(cfbV, blockSize, cfbV, 0, cfbV.length - blockSize);
        if (!encrypting) {
            System.arraycopy(in, inOff, cfbV, cfbV.length - blockSize, blockSize);
        }
        for (int i = 0; i < blockSize; i++) {
            out[outOff + i] = (byte) (cfbOutV[i] ^ in[inOff + i]);
        }
        if (encrypting) {
            System.arraycopy(out, outOff, cfbV, cfbV.length - blockSize, blockSize);
        }
        return blockSize;
    }

    @Override
    public void reset() {
        System.arraycopy(iv, 0, cfbV, 0, iv.length);
        cipher.reset();
    }
}
