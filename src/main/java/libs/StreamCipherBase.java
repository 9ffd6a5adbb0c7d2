package libs;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * A Cipher over a Salsa20-family stream engine: no mode, no padding, output as long as input.
 * Encryption without an IV draws one of ivLength bytes. doFinal starts the keystream over.
 * keySizeInBits and digest describe a password-based form; -1 when there is none.
 */
public class StreamCipherBase extends javax.crypto.CipherSpi {
    public final StreamCipherEngine engine;
    public final int ivLength;
    public final int keySizeInBits;
    public final int digest;
    private byte[] iv;

    public StreamCipherBase(StreamCipherEngine engine, int ivLength, int keySizeInBits, int digest) {
        this.engine = engine;
        this.ivLength = ivLength;
        this.keySizeInBits = keySizeInBits;
        this.digest = digest;
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE")) {
            throw new NoSuchAlgorithmException("can't support mode " + mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("NoPadding")) {
            throw new NoSuchPaddingException("Padding " + padding + " unknown.");
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return 0;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        return inputLen;
    }

    @Override
    protected byte[] engineGetIV() {
        return iv == null ? null : iv.clone();
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] keyBytes = key == null ? null : key.getEncoded();
        if (keyBytes == null) {
            throw new InvalidKeyException("Key for algorithm " + (key == null ? null : key.getAlgorithm()) + " not suitable for symmetric enryption.");
        }
        byte[] nonce;
        if (params instanceof IvParameterSpec) {
            nonce = ((IvParameterSpec) params).getIV();
        } else if (params != null) {
            throw new InvalidAlgorithmParameterException("unknown parameter type.");
        } else if (opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE) {
            nonce = new byte[ivLength];
            (random == null ? new SecureRandom() : random).nextBytes(nonce);
        } else {
            throw new InvalidAlgorithmParameterException("no IV set when one expected");
        }
        try {
            engine.init(keyBytes, nonce);
        } catch (IllegalArgumentException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
        this.iv = nonce;
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        AlgorithmParameterSpec spec = null;
        if (params != null) {
            try {
                spec = params.getParameterSpec(IvParameterSpec.class);
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException("can't handle parameter " + params);
            }
        }
        engineInit(opmode, key, spec, random);
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        byte[] out = new byte[inputLen];
        engine.processBytes(input, inputOffset, inputLen, out, 0);
        return out;
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        if (outputOffset + inputLen > output.length) {
            throw new ShortBufferException("output buffer too short for input.");
        }
        return engine.processBytes(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        byte[] out = inputLen == 0 ? new byte[0] : engineUpdate(input, inputOffset, inputLen);
        engine.reset();
        return out;
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
        int n = inputLen == 0 ? 0 : engineUpdate(input, inputOffset, inputLen, output, outputOffset);
        engine.reset();
        return n;
    }
}
