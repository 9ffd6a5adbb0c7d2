package libs;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

import org.bouncycastle.jce.spec.IESParameterSpec;

/**
 * The Diffie-Hellman IES cipher service (DHIES) over a PolicyWrapper engine: encrypting takes the
 * recipient's DH public key and puts a fresh ephemeral public value V in front of the output;
 * decrypting takes the recipient's private key and reads V back. Parameters are an
 * IESParameterSpec (derivation, encoding vector, MAC and cipher key sizes, nonce); when none are
 * given the sizes are guessed from the engine's block cipher and, with an IV length, a random
 * nonce is made for encrypting (engineGetParameters gives it to the decrypting side).
 */
public class CipherEngine2 extends CipherSpi {
    public final PolicyWrapper engine;
    public final int ivLength;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public int state = -1;
    public DHKey key;
    public IESParameterSpec spec;
    public SecureRandom random;

    public CipherEngine2(PolicyWrapper engine) {
        this(engine, 0);
    }

    public CipherEngine2(PolicyWrapper engine, int ivLength) {
        this.engine = engine;
        this.ivLength = ivLength;
    }

    /** The parameters used when none are given: key sizes by the block cipher, if any. */
    private IESParameterSpec guessParameterSpec(byte[] nonce) {
        if (engine.cipher == null) {
            return new IESParameterSpec(null, null, 128);
        }
        String name = engine.cipher.getAlgorithmName();
        int size = name.startsWith("DES") && !name.startsWith("DESede") || name.startsWith("RC2") || name.startsWith("RC5") ? 64
                : name.startsWith("SKIPJACK") ? 80 : name.startsWith("GOST28147") ? 256 : 128;
        return new IESParameterSpec(null, null, size, size, nonce, false);
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase("NONE") && !mode.equalsIgnoreCase("DHAES")) {
            throw new NoSuchAlgorithmException("can't support mode " + mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("NOPADDING") && !padding.equalsIgnoreCase("PKCS5PADDING")) {
            throw new NoSuchPaddingException("padding not available with IESCipher");
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return 0;
    }

    @Override
    protected byte[] engineGetIV() {
        return null;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        if (spec == null) {
            return null;
        }
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("IES", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            params.init(spec);
            return params;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (!(key instanceof DHKey)) {
            throw new InvalidKeyException("not a DH key");
        }
        return ((DHKey) key).getParams().getP().bitLength();
    }

    private int vLength() {
        return (key.getParams().getP().bitLength() + 7) / 8;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        if (key == null) {
            throw new IllegalStateException("cipher not initialised");
        }
        int overhead = vLength() + engine.mac.getDigestSize();
        int total = buffer.size() + inputLen;
        if (state == 1 || state == 3) {
            return (engine.cipher == null ? total : engine.cipher.getOutputSize(total)) + overhead;
        }
        return Math.max(0, total - overhead);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        boolean encrypting = opmode == 1 || opmode == 3;
        random = random != null ? random : new SecureRandom();
        if (params == null) {
            byte[] nonce = null;
            if (ivLength != 0 && encrypting) {
                nonce = new byte[ivLength];
                random.nextBytes(nonce);
            }
            params = guessParameterSpec(nonce);
        } else if (!(params instanceof IESParameterSpec)) {
            throw new InvalidAlgorithmParameterException("must be passed IES parameters");
        }
        byte[] nonce = ((IESParameterSpec) params).getNonce();
        if (ivLength != 0 && (nonce == null || nonce.length != ivLength)) {
            throw new InvalidAlgorithmParameterException("NONCE in IES Parameters needs to be " + ivLength + " bytes long");
        }
        if (encrypting ? !(key instanceof DHPublicKey) : !(key instanceof DHPrivateKey)) {
            throw new InvalidKeyException("must be passed recipient's " + (encrypting ? "public" : "private") + " DH key");
        }
        this.spec = (IESParameterSpec) params;
        this.key = (DHKey) key;
        this.random = random;
        this.state = opmode;
        this.buffer.reset();
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        AlgorithmParameterSpec paramSpec = null;
        if (params != null) {
            try {
                paramSpec = params.getParameterSpec(IESParameterSpec.class);
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException("cannot recognise parameters: " + e.toString());
            }
        }
        engineInit(opmode, key, paramSpec, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException("cannot handle supplied parameter spec: " + e.getMessage());
        }
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        buffer.write(input, inputOffset, inputLen);
        return null;
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        buffer.write(input, inputOffset, inputLen);
        return 0;
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        if (inputLen != 0) {
            buffer.write(input, inputOffset, inputLen);
        }
        byte[] in = buffer.toByteArray();
        buffer.reset();
        javax.crypto.spec.DHParameterSpec dh = key.getParams();
        DhDomainParams params = new DhDomainParams(dh.getL(), dh.getP(), dh.getG());
        int vLength = vLength();
        try {
            if (state == 1 || state == 3) {
                BigInteger p = dh.getP();
                BigInteger x;
                do {
                    x = new BigInteger(p.bitLength() - 1, random);
                } while (x.compareTo(BigInteger.ONE) <= 0);
                byte[] v = BigIntUtil.toFixedBytes(vLength, dh.getG().modPow(x, p));
                return engine.process(true, new DhPublicKey(x, params), new DhPublicKey(((DHPublicKey) key).getY(), params), v, in, 0, in.length,
                        spec.getDerivationV(), spec.getEncodingV(), spec.getMacKeySize(), spec.getCipherKeySize(), spec.getNonce());
            }
            if (in.length < vLength) {
                throw new IllegalBlockSizeException("input too short for the ephemeral public value");
            }
            byte[] v = java.util.Arrays.copyOfRange(in, 0, vLength);
            return engine.process(false, new DhPublicKey(((DHPrivateKey) key).getX(), params), new DhPublicKey(new BigInteger(1, v), params), v,
                    in, vLength, in.length - vLength, spec.getDerivationV(), spec.getEncodingV(), spec.getMacKeySize(), spec.getCipherKeySize(), spec.getNonce());
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new BadPaddingException("unable to process block: " + e.getMessage());
        }
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] pending = buffer.toByteArray();
        byte[] out = engineDoFinal(input, inputOffset, inputLen);
        if (output.length - outputOffset < out.length) {
            buffer.write(pending, 0, pending.length);
            throw new ShortBufferException("output buffer too short");
        }
        System.arraycopy(out, 0, output, outputOffset, out.length);
        return out.length;
    }
}
