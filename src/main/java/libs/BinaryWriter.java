package libs;

import java.math.BigInteger;

/**
 * The raw RSA block cipher: one block becomes input^exponent mod modulus, with the key's exponent.
 * init takes a BigIntegerKeyParams, or a RandomizedParams around one. Encrypting, a block may be
 * one byte shorter than the modulus and the output is left-padded to the modulus length;
 * decrypting, the output loses that leading padding.
 */
public class BinaryWriter {
    private BigIntegerKeyParams key;
    private boolean forEncryption;

    public void init(boolean forEncryption, Marker3 params) {
        if (params instanceof RandomizedParams) {
            params = ((RandomizedParams) params).parameters;
        }
        this.key = (BigIntegerKeyParams) params;
        this.forEncryption = forEncryption;
    }

    public byte[] processBlock(int offset, int length, byte[] input) {
        if (key == null) {
            throw new IllegalStateException("RSA engine not initialised");
        }
        int bitSize = key.modulus.bitLength();
        int inputSize = forEncryption ? (bitSize - 1) / 8 : (bitSize + 7) / 8;
        if (length > inputSize + 1) {
            throw new IllegalArgumentException("input too large for RSA cipher.");
        }
        if (length == inputSize + 1 && !forEncryption) {
            throw new IllegalArgumentException("input too large for RSA cipher.");
        }
        byte[] block = offset == 0 && length == input.length ? input : java.util.Arrays.copyOfRange(input, offset, offset + length);
        BigInteger value = new BigInteger(1, block);
        if (value.compareTo(key.modulus) >= 0) {
            throw new IllegalArgumentException("input too large for RSA cipher.");
        }
        byte[] output = value.modPow(key.exponent, key.modulus).toByteArray();
        if (forEncryption) {
            int outputSize = (bitSize + 7) / 8;
            if (output[0] == 0 && output.length > outputSize) {
                return java.util.Arrays.copyOfRange(output, 1, output.length);
            }
            if (output.length < outputSize) {
                byte[] padded = new byte[outputSize];
                System.arraycopy(output, 0, padded, outputSize - output.length, output.length);
                return padded;
            }
            return output;
        }
        if (output[0] == 0 && output.length > 1) {
            return java.util.Arrays.copyOfRange(output, 1, output.length);
        }
        return output;
    }
}
