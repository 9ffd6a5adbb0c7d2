/*
 * Passes written bytes through the supplied Cipher to out, and also folds the same plaintext into
 * a chained value for each segment of the stream, kept in counterList. write copies raw input to
 * the optional file, collects it into whole 16-byte blocks and hands them to processChunks.
 * processChunks starts a new segment whenever processed reaches blockLimit. encryptBlocks updates
 * the chained value with ctrCipher, then sends the bytes through cipher.update to out. close
 * processes the held partial block, closes the file and calls finish, which writes cipher.doFinal
 * output and closes out.
 */
package libs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CtrCipherOutputStream extends ChunkedOutputStream {

    /**
     * Chained value of the current segment; replaced with a fresh array at each segment start and
     * updated in place by encryptBlocks.
     */
    public byte[] counter;

    public final byte[] buffer;
    public final byte[] singleByte = new byte[1];

    /**
     * Bytes waiting in buffer to complete a 16-byte block; stays in 0..15 between write calls.
     */
    public int bufferedCount;

    // bytes processed so far and the offset at which the next counter block starts
    public long processed, blockLimit;

    /**
     * Cipher output not yet written; flush writes and clears it.
     */
    public byte[] pending;

    public final OutputStream output;

    public final Cipher cipher;

    public final byte[] nonce;

    public final FileOutputStream file;

    public final Cipher ctrCipher;

    /**
     * One entry per segment, in order; each entry is the same array encryptBlocks keeps
     * overwriting, so it ends holding that segment's final chained value.
     */
    public final ArrayList<byte[]> counterList;

    public CtrCipherOutputStream(byte[] nonce, OutputStream out, Cipher cipher, SecretKeySpec secret, FileOutputStream file) {
        super(out);
        this.output = out;
        this.cipher = cipher;
        this.buffer = new byte[16];
        this.counterList = new ArrayList<>();
        this.file = file;
        this.nonce = nonce;
        this.ctrCipher = CryptoUtil.createCipher(secret, Cipher.ENCRYPT_MODE);
    }

    /**
     * A doFinal failure just leaves nothing extra to write; out is closed even if flush throws.
     */
    public final void finish() throws IOException {
        try {
            pending = cipher.doFinal();
        } catch (IllegalBlockSizeException e) {
            pending = null;
        } catch (BadPaddingException e) {
            pending = null;
        }

        try {
            flush();
        } finally {
            out.close();
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            // The remaining partial block goes through processChunks before the file and out are
            // closed.
            processChunks(0, bufferedCount, buffer);
            bufferedCount = 0;
        } finally {
            IoUtils.closeQuietly(file);
            finish();
        }
    }

    @Override
    public final void flush() throws IOException {
        if (pending != null) {
            output.write(pending);
            pending = null;
        }
        output.flush();
    }

    @Override
    public final void write(byte[] data, int off, int len) throws IOException {

        // copy the plain data to the file first
        if(file != null) {
            // The file receives the bytes as given, before any buffering or encryption.
            file.write(data, off, len);
        }

        // fill partial block to buffer
        if (bufferedCount > 0 && len > 0) {
            // Top up a partly filled buffer first; e.g. with 10 bytes buffered and len 37, 6 bytes
            // complete the block and len becomes 31.
            while (len > 0 && bufferedCount < buffer.length) {
                buffer[bufferedCount++] = data[off++];
                len--;
            }
        }

        if (bufferedCount == buffer.length) {
            processChunks(0, bufferedCount, buffer);
            bufferedCount = 0;
        }

        // keep the trailing partial block in the buffer
        if ((len & 0xf) != 0) {
            // Continuing the example, 31 & ~0xf = 16, so 15 bytes are buffered and 16 processed
            // now; the buffer is only refilled from index 0 when empty, since leftover len means
            // the top-up above filled and flushed it.
            int newlen = len & ~0xf;
            System.arraycopy(data, off + newlen, buffer, 0, bufferedCount = (len - newlen));
            len = newlen;
        }

        processChunks(off, len, data);
    }

    @Override
    public final void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    /**
     * Splits a run at segment boundaries: bytes up to blockLimit go to the current segment, then a
     * new chained value starts and blockLimit is recomputed from processed.
     */
    public final void processChunks(int off, int len, byte[] data) throws IOException {
        if (len > 0) {
            while (processed + len > blockLimit) {
                int processedChunk = (int) (blockLimit - processed);
                if (processedChunk > 0) {
                    encryptBlocks(off, processedChunk, data);
                    off += processedChunk;
                    len -= processedChunk;
                }
                IvParameterSpec iv = CryptoUtil.defaultIv;
                // A segment starts from nonce bytes 16 to 23 placed in both halves, so nonce needs
                // at least 24 bytes.
                counter = new byte[16];
                System.arraycopy(nonce, 16, counter, 0, 8); // copy nonce bytes
                System.arraycopy(nonce, 16, counter, 8, 8); // again

                counterList.add(counter);

                // segment sizes grow by 128 KiB for the first eight segments, then stay at 1 MiB
                long oldBlockLimit = 0;
                long newBlockLimit = 0;
                int i;

                // Segment i of the first eight spans 128 KiB times i, so limits are 128, 384, 768,
                // 1280 KiB and so on up to 4608 KiB; the first range containing processed gives
                // the new limit.
                for (i = 1; i <= 8; ++i) {
                    newBlockLimit = oldBlockLimit + 128 * 1024 * i;
                    if (processed >= oldBlockLimit && processed < newBlockLimit) {
                        break;
                    }
                    oldBlockLimit = newBlockLimit;
                }

                if (i > 8) {
                    // Past 4608 KiB limits fall on 1 MiB steps from there; e.g. processed 1.5 MiB
                    // beyond it rounds down to 1 MiB and gives a limit 2 MiB beyond it.
                    newBlockLimit = ((processed - oldBlockLimit) & ~0xfffffL) + oldBlockLimit + ((long) (1024 * 1024));
                }

                blockLimit = newBlockLimit;

            }
            if (len > 0) {
                encryptBlocks(off, len, data);
            }
        }
    }

    // encrypt bytes. encryption length should be a multiple of 16.
    public final void encryptBlocks(int off, int len, byte[] data) throws IOException {

        if ((len & 0xf) != 0) {
            // pad the partial last block with zeros
            Arrays.fill(data, len, 16, (byte) 0);
        }

        // Each 16-byte block is XORed into the chained value and the result encrypted in place
        // with ctrCipher, so every block depends on all earlier ones in the segment; an encryption
        // exception is printed and the loop goes on.
        byte[] encblock = counter;
        Cipher enc = ctrCipher;
        IvParameterSpec iv = CryptoUtil.defaultIv;
        byte[] buf = data;
        int length = len;
        int offset = off;
        for (int i = 0; i < length; i += 16) {
            for (int j = 0; j < 16; j++) {
                encblock[j] ^= buf[offset + i + j];
            }
            try {
                enc.doFinal(encblock, 0, 16, encblock);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        counter = encblock;

        // The same bytes then go through the main cipher, and processed advances only after both
        // steps.
        updateAndWrite(data, off, len);

        processed += (long) len;
    }

    /**
     * Writes whatever update returns at once; update may return null or an empty array while it
     * holds input back.
     */
    public final void updateAndWrite(byte[] data, int off, int len) throws IOException {
        pending = cipher.update(data, off, len);
        if (pending != null) {
            output.write(pending);
            pending = null;
        }
    }

    @Override
    public final void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

}
