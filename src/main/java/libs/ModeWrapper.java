package libs;

import javax.crypto.BadPaddingException;

/**
 * Runs a block engine over data of any length: whole blocks go through as they fill, the rest
 * waits in a buffer. No padding is added or removed, so doFinal needs the data to end on a block
 * boundary unless the engine is a stream mode (OFB, CFB, CTR), whose last block may be short.
 */
public class ModeWrapper implements BlockCipher2 {
    protected final StreamCipher cipher;
    protected final byte[] buf;
    protected int bufOff;
    protected boolean forEncryption;
    protected final boolean partialBlockOkay;

    public ModeWrapper(StreamCipher cipher) {
        this.cipher = cipher;
        this.buf = new byte[cipher.getBlockSize()];
        String name = cipher.getAlgorithmName();
        int slash = name.indexOf('/');
        String mode = slash < 0 ? "" : name.substring(slash);
        this.partialBlockOkay = mode.startsWith("/OFB") || mode.startsWith("/CFB") || mode.startsWith("/CTR")
                || mode.startsWith("/SIC") || mode.startsWith("/GCTR");
    }

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        this.forEncryption = forEncryption;
        reset();
        cipher.init(forEncryption, params);
    }

    @Override
    public String getAlgorithmName() {
        return cipher.getAlgorithmName();
    }

    @Override
    public StreamCipher getUnderlyingCipher() {
        return cipher;
    }

    @Override
    public boolean requiresPadding() {
        return !partialBlockOkay;
    }

    @Override
    public int getUpdateOutputSize(int length) {
        int total = length + bufOff;
        return total - total % buf.length;
    }

    @Override
    public int getOutputSize(int length) {
        return length + bufOff;
    }

    @Override
    public void processAAD(int offset, int length, byte[] input) {
        throw new UnsupportedOperationException("AAD is not supported in the current mode.");
    }

    @Override
    public int processBytes(int offset, int length, int outOffset, byte[] input, byte[] output) {
        if (length < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        int outLength = getUpdateOutputSize(length);
        if (outLength > 0 && outOffset + outLength > output.length) {
            throw new IllegalStateException("output buffer too short");
        }
        int written = 0;
        int gap = buf.length - bufOff;
        if (length > gap) {
            System.arraycopy(input, offset, buf, bufOff, gap);
            written += cipher.processBlock(0, outOffset, buf, output);
            bufOff = 0;
            length -= gap;
            offset += gap;
            while (length > buf.length) {
                written += cipher.processBlock(offset, outOffset + written, input, output);
                length -= buf.length;
                offset += buf.length;
            }
        }
        System.arraycopy(input, offset, buf, bufOff, length);
        bufOff += length;
        if (bufOff == buf.length) {
            written += cipher.processBlock(0, outOffset + written, buf, output);
            bufOff = 0;
        }
        return written;
    }

    @Override
    public int doFinal(int outOffset, byte[] output) throws BadPaddingException {
        try {
            int written = 0;
            if (bufOff != 0) {
                if (!partialBlockOkay) {
                    throw new IllegalStateException("data not block size aligned");
                }
                if (outOffset + bufOff > output.length) {
                    throw new IllegalStateException("output buffer too short for doFinal()");
                }
                cipher.processBlock(0, 0, buf, buf);
                written = bufOff;
                System.arraycopy(buf, 0, output, outOffset, written);
            }
            return written;
        } finally {
            reset();
        }
    }

    public void reset() {
        java.util.Arrays.fill(buf, (byte) 0);
        bufOff = 0;
        cipher.reset();
    }
}
