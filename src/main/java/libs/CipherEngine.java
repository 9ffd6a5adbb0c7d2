package libs;

/**
 * Galois/Counter Mode (GCM) over a 128-bit block cipher: authenticated encryption with associated
 * data. All associated data comes before the message. When decrypting, the last macSize bytes of
 * the input are the tag, which doFinal checks.
 */
public class CipherEngine {
    /** Multiplies a 16-byte block in place by the hash key H in GF(2^128). */
    public interface Multiplier {
        void init(byte[] h);

        void multiply(byte[] x);
    }

    /** Plain bit-by-bit multiplier, used when none is given. */
    public static final class BasicMultiplier implements Multiplier {
        private byte[] h;

        @Override
        public void init(byte[] h) {
            this.h = h.clone();
        }

        @Override
        public void multiply(byte[] x) {
            byte[] z = new byte[16];
            byte[] v = h.clone();
            for (int i = 0; i < 128; ++i) {
                if ((x[i >> 3] & (0x80 >> (i & 7))) != 0) {
                    for (int j = 0; j < 16; ++j) {
                        z[j] ^= v[j];
                    }
                }
                boolean lsb = (v[15] & 1) != 0;
                for (int j = 15; j > 0; --j) {
                    v[j] = (byte) (((v[j] & 0xFF) >>> 1) | ((v[j - 1] & 1) << 7));
                }
                v[0] = (byte) ((v[0] & 0xFF) >>> 1);
                if (lsb) {
                    v[0] ^= (byte) 0xE1;
                }
            }
            System.arraycopy(z, 0, x, 0, 16);
        }
    }

    public final StreamCipher cipher;
    public final Multiplier processor;

    public boolean forEncryption;
    public int macSize;
    public byte[] nonce;
    public byte[] initialAad;
    public byte[] macBlock;

    /** GHASH accumulator. */
    public final byte[] block = new byte[16];
    /** Associated data waiting to fill a block. */
    public final byte[] buffer = new byte[16];
    public int bufferOffset;
    /** Associated data bytes hashed so far. */
    public long byteCount;

    private byte[] j0;
    private final byte[] counter = new byte[16];
    /** Message bytes waiting: a partial block, plus the held-back tag when decrypting. */
    private byte[] dataBuf;
    private int dataOff;
    private long dataLength;
    private boolean dataStarted;

    public CipherEngine(StreamCipher cipher, Multiplier multiplier) {
        if (cipher.getBlockSize() != 16) {
            throw new IllegalArgumentException("cipher required with a block size of 16.");
        }
        this.cipher = cipher;
        this.processor = multiplier != null ? multiplier : new BasicMultiplier();
    }

    public String getAlgorithmName() {
        return cipher.getAlgorithmName() + "/GCM";
    }

    /** Takes a GcmParameters, or a PrefixedByteSource of key and nonce with a 128-bit tag. */
    public void init(boolean forEncryption, Marker3 params) {
        this.forEncryption = forEncryption;
        Marker3 key;
        if (params instanceof GcmParameters) {
            GcmParameters p = (GcmParameters) params;
            nonce = p.nonce;
            initialAad = p.associatedText;
            if (p.macSize < 32 || p.macSize > 128 || p.macSize % 8 != 0) {
                throw new IllegalArgumentException("Invalid value for MAC size: " + p.macSize);
            }
            macSize = p.macSize / 8;
            key = p.key;
        } else if (params instanceof PrefixedByteSource) {
            PrefixedByteSource p = (PrefixedByteSource) params;
            nonce = p.data;
            initialAad = null;
            macSize = 16;
            key = p.source;
        } else {
            throw new IllegalArgumentException("invalid parameters passed to GCM");
        }
        if (nonce == null || nonce.length < 1) {
            throw new IllegalArgumentException("IV must be at least 1 byte");
        }
        if (key != null) {
            cipher.init(true, key);
            byte[] h = new byte[16];
            cipher.processBlock(0, 0, h, h);
            processor.init(h);
        }
        j0 = new byte[16];
        if (nonce.length == 12) {
            System.arraycopy(nonce, 0, j0, 0, 12);
            j0[15] = 1;
        } else {
            ghashAll(j0, nonce);
            byte[] len = new byte[16];
            putLong(len, 8, (long) nonce.length * 8);
            xorMultiply(j0, len);
        }
        reset(false);
    }

    /** Clears the running state; with clearMac also the last tag. */
    public void reset(boolean clearMac) {
        java.util.Arrays.fill(block, (byte) 0);
        java.util.Arrays.fill(buffer, (byte) 0);
        bufferOffset = 0;
        byteCount = 0;
        dataBuf = new byte[16 + (forEncryption ? 0 : macSize)];
        dataOff = 0;
        dataLength = 0;
        dataStarted = false;
        if (j0 != null) {
            System.arraycopy(j0, 0, counter, 0, 16);
        }
        if (clearMac) {
            macBlock = null;
        }
        if (initialAad != null) {
            processAadBytes(0, initialAad.length, initialAad);
        }
    }

    public void processAadBytes(int offset, int length, byte[] input) {
        if (dataStarted) {
            throw new IllegalStateException("associated data must come before the message");
        }
        for (int i = 0; i < length; ++i) {
            buffer[bufferOffset++] = input[offset + i];
            if (bufferOffset == 16) {
                xorMultiply(block, buffer);
                bufferOffset = 0;
                byteCount += 16;
            }
        }
    }

    public int getOutputSize(int length) {
        int total = length + dataOff;
        return forEncryption ? total + macSize : Math.max(0, total - macSize);
    }

    public int processBlock(int inOff, int len, int outOff, byte[] in, byte[] out) {
        return processBytes(inOff, len, outOff, in, out);
    }

    public int processBytes(int inOff, int len, int outOff, byte[] in, byte[] out) {
        startData();
        int written = 0;
        for (int i = 0; i < len; ++i) {
            dataBuf[dataOff++] = in[inOff + i];
            if (dataOff == dataBuf.length) {
                cryptBlock(dataBuf, 16, out, outOff + written);
                written += 16;
                System.arraycopy(dataBuf, 16, dataBuf, 0, dataBuf.length - 16);
                dataOff -= 16;
            }
        }
        return written;
    }

    /** Writes the rest of the message and, when encrypting, the tag; checks the tag otherwise. */
    public int doFinal(int outOff, byte[] out) throws WrappedIoException2 {
        startData();
        int extra = dataOff;
        if (!forEncryption) {
            if (extra < macSize) {
                throw new WrappedIoException2("data too short");
            }
            extra -= macSize;
        }
        if (extra > 0) {
            cryptBlock(dataBuf, extra, out, outOff);
        }
        byte[] len = new byte[16];
        putLong(len, 0, byteCount * 8);
        putLong(len, 8, dataLength * 8);
        xorMultiply(block, len);
        byte[] tag = new byte[16];
        cipher.processBlock(0, 0, j0, tag);
        for (int i = 0; i < 16; ++i) {
            tag[i] ^= block[i];
        }
        macBlock = java.util.Arrays.copyOf(tag, macSize);
        int resultLen = extra;
        if (forEncryption) {
            System.arraycopy(macBlock, 0, out, outOff + extra, macSize);
            resultLen += macSize;
        } else {
            int diff = 0;
            for (int i = 0; i < macSize; ++i) {
                diff |= macBlock[i] ^ dataBuf[extra + i];
            }
            if (diff != 0) {
                reset(false);
                throw new WrappedIoException2("mac check in GCM failed");
            }
        }
        reset(false);
        return resultLen;
    }

    private void startData() {
        if (!dataStarted) {
            if (bufferOffset > 0) {
                byte[] last = new byte[16];
                System.arraycopy(buffer, 0, last, 0, bufferOffset);
                xorMultiply(block, last);
                byteCount += bufferOffset;
                bufferOffset = 0;
            }
            dataStarted = true;
        }
    }

    /** Encrypts or decrypts len (at most 16) bytes of src, and hashes the ciphertext. */
    private void cryptBlock(byte[] src, int len, byte[] out, int outOff) {
        for (int i = 15; i >= 12; --i) {
            if (++counter[i] != 0) {
                break;
            }
        }
        byte[] ks = new byte[16];
        cipher.processBlock(0, 0, counter, ks);
        byte[] ct = new byte[16];
        for (int i = 0; i < len; ++i) {
            out[outOff + i] = (byte) (src[i] ^ ks[i]);
            ct[i] = forEncryption ? out[outOff + i] : src[i];
        }
        xorMultiply(block, ct);
        dataLength += len;
    }

    private void ghashAll(byte[] acc, byte[] data) {
        for (int off = 0; off < data.length; off += 16) {
            byte[] b = new byte[16];
            System.arraycopy(data, off, b, 0, Math.min(16, data.length - off));
            xorMultiply(acc, b);
        }
    }

    private void xorMultiply(byte[] acc, byte[] x) {
        for (int i = 0; i < 16; ++i) {
            acc[i] ^= x[i];
        }
        processor.multiply(acc);
    }

    private static void putLong(byte[] b, int off, long v) {
        for (int i = 0; i < 8; ++i) {
            b[off + i] = (byte) (v >>> (56 - 8 * i));
        }
    }
}
