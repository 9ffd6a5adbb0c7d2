/*
 * Computes a CBC-MAC. Input collects in a one-block buffer, and each full block goes with the mac
 * array to the BufferConfig engine. doFinal pads the last block, processes it and copies the first
 * macSize bytes out. init must come before any update, and doFinal resets the buffer state so the
 * same key can handle another message.
 */
package libs;

public final class CbcMac implements Digest4 {
    public final int macSize;
    public final BufferConfig engine;
    public final PaddingMode padding;
    public final byte[] mac;
    public final byte[] buffer;
    public int bufOff;

    public CbcMac(StreamCipher cipher) {
        // The default MAC length is half the block size in bits; a 16-byte block gives 64 bits,
        // stored as a macSize of 8 bytes.
        this(cipher, (cipher.getBlockSize() * 8) / 2, null);
    }

    public CbcMac(StreamCipher cipher, int macSizeBits, PaddingMode padding) {
        if (macSizeBits % 8 != 0) {
            ErrorThrower.throwIllegalArgumentMessage("MAC size must be multiple of 8");
            throw null;
        }
        this.engine = new BufferConfig(cipher);
        this.padding = padding;
        this.macSize = macSizeBits / 8;
        this.mac = new byte[cipher.getBlockSize()];
        this.buffer = new byte[cipher.getBlockSize()];
        this.bufOff = 0;
    }

    @Override
    public String getAlgorithmName() {
        return engine.getAlgorithmName();
    }

    @Override
    public int getDigestSize() {
        return macSize;
    }

    @Override
    public void init(Marker3 params) {
        reset();
        engine.init(true, params);
    }

    @Override
    public void reset() {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        bufOff = 0;
        engine.reset();
    }

    @Override
    public int doFinal(byte[] out) {
        int blockSize = engine.cipher.getBlockSize();
        byte[] buf = buffer;
        byte[] mac = this.mac;
        PaddingMode padding = this.padding;

        if (padding == null) {
            // Zero-pad
            while (bufOff < blockSize) {
                buf[bufOff++] = 0;
            }
        } else {
            int off = bufOff;
            // A full buffer has no room for padding, so it is processed first and the padding then
            // fills a fresh block.
            if (off == blockSize) {
                engine.processBlock(0, 0, buf, mac);
                off = 0;
                bufOff = 0;
            }
            padding.addPadding(off, buf);
        }

        engine.processBlock(0, 0, buf, mac);

        int size = macSize;
        System.arraycopy(mac, 0, out, 0, size);
        reset();
        return size;
    }

    @Override
    public void updateByte(byte b) {
        // A full buffer is processed only when another byte arrives, so the last block always
        // waits for doFinal and its padding.
        if (bufOff == buffer.length) {
            engine.processBlock(0, 0, buffer, mac);
            bufOff = 0;
        }
        buffer[bufOff++] = b;
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        if (len < 0) {
            ErrorThrower.throwIllegalArgumentMessage("Can't have a negative input length!");
            return;
        }

        int blockSize = engine.cipher.getBlockSize();
        int space = blockSize - bufOff;

        byte[] buf = buffer;

        // Example with a 16-byte block, bufOff 10 and len 30: six bytes complete the buffer, one
        // 16-byte block is processed straight from in, and the last 8 bytes go to the buffer,
        // leaving bufOff at 8.
        if (len > space) {
            System.arraycopy(in, inOff, buf, bufOff, space);
            byte[] mac = this.mac;
            engine.processBlock(0, 0, buf, mac);

            bufOff = 0;
            len -= space;
            inOff += space;

            // The strict comparison keeps a final whole block buffered instead of processing it,
            // for the same reason as in updateByte.
            while (len > blockSize) {
                engine.processBlock(inOff, 0, in, mac);
                len -= blockSize;
                inOff += blockSize;
            }
        }

        System.arraycopy(in, inOff, buf, bufOff, len);
        bufOff += len;
    }
}
