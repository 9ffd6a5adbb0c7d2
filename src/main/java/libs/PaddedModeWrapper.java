package libs;

import javax.crypto.BadPaddingException;

/**
 * A ModeWrapper that pads: encrypting, doFinal fills the last block with the padding scheme
 * (a full block of padding when the data ends on a boundary); decrypting, the last block is held
 * back until doFinal, which removes its padding.
 */
public class PaddedModeWrapper extends ModeWrapper {
    private final PaddingMode padding;

    public PaddedModeWrapper(StreamCipher cipher, PaddingMode padding) {
        super(cipher);
        this.padding = padding;
        padding.init(null);
    }

    @Override
    public boolean requiresPadding() {
        return true;
    }

    @Override
    public int getOutputSize(int length) {
        int total = length + bufOff;
        int rest = total % buf.length;
        if (rest == 0) {
            return forEncryption ? total + buf.length : total;
        }
        return total - rest + buf.length;
    }

    @Override
    public int getUpdateOutputSize(int length) {
        int total = length + bufOff;
        int rest = total % buf.length;
        return rest == 0 ? Math.max(0, total - buf.length) : total - rest;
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
        // A full buffer is only processed once more data arrives, so the last block waits for doFinal.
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
        return written;
    }

    @Override
    public int doFinal(int outOffset, byte[] output) throws BadPaddingException {
        int blockSize = buf.length;
        int written = 0;
        try {
            if (forEncryption) {
                if (bufOff == blockSize) {
                    if (outOffset + 2 * blockSize > output.length) {
                        throw new IllegalStateException("output buffer too short");
                    }
                    written = cipher.processBlock(0, outOffset, buf, output);
                    bufOff = 0;
                }
                padding.addPadding(bufOff, buf);
                written += cipher.processBlock(0, outOffset + written, buf, output);
            } else {
                if (bufOff != blockSize) {
                    throw new IllegalStateException("last block incomplete in decryption");
                }
                written = cipher.processBlock(0, 0, buf, buf);
                bufOff = 0;
                try {
                    written -= padding.padCount(buf);
                } catch (WrappedIoException2 e) {
                    throw new BadPaddingException(e.getMessage());
                }
                System.arraycopy(buf, 0, output, outOffset, written);
            }
            return written;
        } finally {
            reset();
        }
    }
}
