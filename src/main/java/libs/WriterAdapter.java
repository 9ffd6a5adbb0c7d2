package libs;

import java.security.SecureRandom;

/**
 * PKCS #1 v1.5 block padding around the raw RSA engine (BinaryWriter). With a private key a block
 * is type 1 (01, FF bytes, 00, data), with a public key type 2 (02, random non-zero bytes, 00,
 * data); the leading zero byte is left to the engine. Decoding checks the type and the separator
 * and gives back the data.
 */
public class WriterAdapter {
    public final BinaryWriter engine;
    private boolean forEncryption;
    private boolean forPrivateKey;
    private SecureRandom random;
    private int modulusLength;

    public WriterAdapter(BinaryWriter engine) {
        this.engine = engine;
    }

    public void init(boolean forEncryption, Marker3 params) {
        BigIntegerKeyParams key;
        if (params instanceof RandomizedParams) {
            key = (BigIntegerKeyParams) ((RandomizedParams) params).parameters;
            this.random = ((RandomizedParams) params).random;
        } else {
            key = (BigIntegerKeyParams) params;
            this.random = new SecureRandom();
        }
        this.engine.init(forEncryption, params);
        this.forEncryption = forEncryption;
        this.forPrivateKey = key.isPrivate;
        this.modulusLength = (key.modulus.bitLength() + 7) / 8;
    }

    /** The most data bytes one block takes when encoding. */
    public int getInputBlockSize() {
        return forEncryption ? modulusLength - 11 : modulusLength;
    }

    public byte[] processBlock(int offset, int length, byte[] input) {
        return forEncryption ? encodeBlock(offset, length, input) : decodeBlock(offset, length, input);
    }

    private byte[] encodeBlock(int offset, int length, byte[] input) {
        if (length > getInputBlockSize()) {
            throw new IllegalArgumentException("input data too large");
        }
        byte[] block = new byte[modulusLength - 1];
        int padEnd = block.length - length - 1;
        if (forPrivateKey) {
            block[0] = 0x01;
            for (int i = 1; i < padEnd; i++) {
                block[i] = (byte) 0xFF;
            }
        } else {
            block[0] = 0x02;
            for (int i = 1; i < padEnd; i++) {
                byte b;
                do {
                    b = (byte) random.nextInt(256);
                } while (b == 0);
                block[i] = b;
            }
        }
        block[padEnd] = 0x00;
        System.arraycopy(input, offset, block, padEnd + 1, length);
        return engine.processBlock(0, block.length, block);
    }

    private byte[] decodeBlock(int offset, int length, byte[] input) {
        byte[] block = engine.processBlock(offset, length, input);
        int start = 0;
        while (start < block.length && block[start] == 0) {
            start++;
        }
        byte expected = forPrivateKey ? (byte) 0x02 : (byte) 0x01;
        if (start >= block.length || block[start] != expected) {
            throw new IllegalArgumentException("unknown block type");
        }
        int separator = start + 1;
        while (separator < block.length && block[separator] != 0) {
            if (expected == 0x01 && block[separator] != (byte) 0xFF) {
                throw new IllegalArgumentException("block padding incorrect");
            }
            separator++;
        }
        if (separator >= block.length || separator - start - 1 < 8) {
            throw new IllegalArgumentException("no data in block");
        }
        return java.util.Arrays.copyOfRange(block, separator + 1, block.length);
    }
}
