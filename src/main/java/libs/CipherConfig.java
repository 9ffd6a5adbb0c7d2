package libs;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Base of the JCE RSA cipher services with PKCS #1 v1.5 padding (WriterAdapter): the input is
 * collected and doFinal runs it as one block. publicKeyOnly or privateKeyOnly refuse keys of the
 * other kind.
 */
public class CipherConfig extends CipherSpi {
    public final boolean publicKeyOnly;
    public final boolean privateKeyOnly;
    public final WriterAdapter cipher;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int modulusLength;

    public CipherConfig(boolean publicKeyOnly, boolean privateKeyOnly, WriterAdapter cipher) {
        this.publicKeyOnly = publicKeyOnly;
        this.privateKeyOnly = privateKeyOnly;
        this.cipher = cipher;
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!"NONE".equalsIgnoreCase(mode) && !"ECB".equalsIgnoreCase(mode)) {
            throw new NoSuchAlgorithmException("can't support mode " + mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!"PKCS1PADDING".equalsIgnoreCase(padding)) {
            throw new NoSuchPaddingException(padding + " unavailable with RSA.");
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return 0;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        return modulusLength;
    }

    @Override
    protected byte[] engineGetIV() {
        return null;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        BigIntegerKeyParams params;
        if (key instanceof RSAPublicKey) {
            if (privateKeyOnly) {
                throw new InvalidKeyException("mode 1 requires RSAPrivateKey");
            }
            RSAPublicKey k = (RSAPublicKey) key;
            params = new BigIntegerKeyParams(k.getModulus(), k.getPublicExponent(), false);
        } else if (key instanceof RSAPrivateKey) {
            if (publicKeyOnly) {
                throw new InvalidKeyException("mode 2 requires RSAPublicKey");
            }
            RSAPrivateKey k = (RSAPrivateKey) key;
            params = new BigIntegerKeyParams(k.getModulus(), k.getPrivateExponent(), true);
        } else {
            throw new InvalidKeyException("unknown key type passed to RSA");
        }
        boolean forEncryption = opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE;
        buffer.reset();
        modulusLength = (params.modulus.bitLength() + 7) / 8;
        cipher.init(forEncryption, new RandomizedParams(params, random != null ? random : new SecureRandom()));
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("unknown parameter type.");
        }
        engineInit(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("unknown parameter type.");
        }
        engineInit(opmode, key, random);
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int offset, int length) {
        if (input != null) {
            buffer.write(input, offset, length);
        }
        return null;
    }

    @Override
    protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset) {
        engineUpdate(input, offset, length);
        return 0;
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int offset, int length) throws BadPaddingException {
        engineUpdate(input, offset, length);
        byte[] data = buffer.toByteArray();
        buffer.reset();
        try {
            return cipher.processBlock(0, data.length, data);
        } catch (IllegalArgumentException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    @Override
    protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset)
            throws ShortBufferException, BadPaddingException {
        byte[] result = engineDoFinal(input, offset, length);
        if (output.length - outputOffset < result.length) {
            throw new ShortBufferException("output buffer too short for input.");
        }
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }
}
