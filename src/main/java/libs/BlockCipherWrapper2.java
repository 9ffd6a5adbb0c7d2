package libs;

/**
 * Output feedback (OFB) mode over a block engine: the engine, always encrypting, turns the
 * feedback register into key stream, which is XORed with the data. Each call handles
 * blockSize bytes; the IV comes in a PrefixedByteSource, shorter IVs are zero-padded at the front.
 */
public final class BlockCipherWrapper2 implements StreamCipher {
    private final StreamCipher cipher;
    private final int blockSize;
    private final byte[] iv;
    private final byte[] ofbV;
    private final byte[] ofbOutV;

    public BlockCipherWrapper2(StreamCipher cipher, int bitBlockSize) {
        if (bitBlockSize > cipher.getBlockSize() * 8 || bitBlockSize < 8 || bitBlockSize % 8 != 0) {
            throw new IllegalArgumentException("0FB" + bitBlockSize + " not supported");
        }
        this.cipher = cipher;
        this.blockSize = bitBlockSize / 8;
        this.iv = new byte[cipher.getBlockSize()];
        this.ofbV = new byte[cipher.getBlockSize()];
        this.ofbOutV = new byte[cipher.getBlockSize()];
    }

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        // Both directions run the engine forwards.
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
        return cipher.getAlgorithmName() + "/OFB" + (blockSize * 8);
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
        cipher.processBlock(0, 0, ofbV, ofbOutV);
        for (int i = 0; i < blockSize; i++) {
            out[outOff + i] = (byte) (ofbOutV[i] ^ in[inOff + i]);
        }
        // The register shifts left by blockSize bytes and takes the new key stream at its end.
        System.arraycopy(ofbV, blockSize, ofbV, 0, ofbV.length - blockSize);
        System.arraycopy(ofbOutV, 0, ofbV, ofbV.length - blockSize, blockSize);
        return blockSize;
    }

    @Override
    public void reset() {
        System.arraycopy(iv, 0, ofbV, 0, iv.length);
        cipher.reset();
    }
}
