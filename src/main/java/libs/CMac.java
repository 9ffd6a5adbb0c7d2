package libs;

/**
 * CMAC (NIST SP 800-38B, OMAC1) over a block cipher: CBC-MAC with a zero IV whose last block is
 * XORed with the subkey K1 when complete, or padded with 0x80 00.. and XORed with K2. The MAC is a
 * whole block.
 */
public final class CMac implements Digest4 {
    public final StreamCipher cipher;
    public final int blockSize;
    public final byte[] chain;
    public final byte[] buffer;
    public byte[] k1;
    public byte[] k2;
    public int bufOff;

    public CMac(StreamCipher cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        if (blockSize != 8 && blockSize != 16) {
            ErrorThrower.throwIllegalArgumentMessage("CMAC needs a 64 or 128 bit block cipher");
        }
        this.chain = new byte[blockSize];
        this.buffer = new byte[blockSize];
    }

    /** The subkey doubling: shift left by one bit, XOR the block size's constant on carry. */
    private byte[] doubled(byte[] in) {
        byte[] out = new byte[in.length];
        int carry = 0;
        for (int i = in.length - 1; i >= 0; i--) {
            int b = in[i] & 0xff;
            out[i] = (byte) ((b << 1) | carry);
            carry = b >>> 7;
        }
        if (carry != 0) {
            out[out.length - 1] ^= (byte) (blockSize == 16 ? 0x87 : 0x1b);
        }
        return out;
    }

    @Override
    public void init(Marker3 params) {
        cipher.init(true, params);
        byte[] l = new byte[blockSize];
        cipher.processBlock(0, 0, new byte[blockSize], l);
        k1 = doubled(l);
        k2 = doubled(k1);
        reset();
    }

    @Override
    public String getAlgorithmName() {
        return cipher.getAlgorithmName() + "CMAC";
    }

    @Override
    public int getDigestSize() {
        return blockSize;
    }

    private void processBuffer() {
        for (int i = 0; i < blockSize; i++) {
            chain[i] ^= buffer[i];
        }
        cipher.processBlock(0, 0, chain, chain);
        bufOff = 0;
    }

    @Override
    public void updateByte(byte input) {
        // A full block waits for more input, so doFinal always has the last block.
        if (bufOff == blockSize) {
            processBuffer();
        }
        buffer[bufOff++] = input;
    }

    @Override
    public void update(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            updateByte(data[offset + i]);
        }
    }

    @Override
    public int doFinal(byte[] out) {
        byte[] subkey;
        if (bufOff == blockSize) {
            subkey = k1;
        } else {
            buffer[bufOff] = (byte) 0x80;
            for (int i = bufOff + 1; i < blockSize; i++) {
                buffer[i] = 0;
            }
            subkey = k2;
        }
        for (int i = 0; i < blockSize; i++) {
            buffer[i] ^= subkey[i];
        }
        processBuffer();
        System.arraycopy(chain, 0, out, 0, blockSize);
        reset();
        return blockSize;
    }

    @Override
    public void reset() {
        java.util.Arrays.fill(chain, (byte) 0);
        java.util.Arrays.fill(buffer, (byte) 0);
        bufOff = 0;
    }
}
