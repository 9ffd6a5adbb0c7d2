package libs;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.jce.spec.IESParameterSpec;

/**
 * The elliptic-curve IES cipher service (ECIES) over a PolicyWrapper engine whose agreement is
 * BasicStage: as CipherEngine2 does for DH keys, encrypting takes the recipient's EC public key
 * and puts a fresh ephemeral point V (SEC 1, uncompressed) in front of the output; decrypting
 * takes the recipient's private key and reads V back.
 */
public class EcIesCipher extends CipherEngine2 {
    public ECKey ecKey;
    public KeyParametersHolder domain;

    public EcIesCipher(PolicyWrapper engine) {
        super(engine);
    }

    public EcIesCipher(PolicyWrapper engine, int ivLength) {
        super(engine, ivLength);
    }

    private int fieldLength() {
        return (domain.params.getFieldSize() + 7) / 8;
    }

    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (!(key instanceof ECKey)) {
            throw new InvalidKeyException("not an EC key");
        }
        return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        if (ecKey == null) {
            throw new IllegalStateException("cipher not initialised");
        }
        int overhead = 1 + 2 * fieldLength() + engine.mac.getDigestSize();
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
        if (encrypting ? !(key instanceof ECPublicKey) : !(key instanceof ECPrivateKey)) {
            throw new InvalidKeyException("must be passed recipient's " + (encrypting ? "public" : "private") + " EC key");
        }
        // The curve and base point are rebuilt from the key's Java parameters, so both keys of an
        // agreement work on one curve.
        ECParameterSpec spec = ((ECKey) key).getParams();
        CurveParams curve = EcSpecUtil.toCurve(spec.getCurve(), spec.getOrder(), spec.getCofactor());
        CurvePoint g = curve.createPoint(spec.getGenerator().getAffineX(), spec.getGenerator().getAffineY(), false);
        random = random != null ? random : new SecureRandom();
        if (params != null && !(params instanceof IESParameterSpec)) {
            throw new InvalidAlgorithmParameterException("must be passed IES parameters");
        }
        IESParameterSpec ies = (IESParameterSpec) params;
        if (ies == null) {
            byte[] nonce = null;
            if (ivLength != 0 && encrypting) {
                nonce = new byte[ivLength];
                random.nextBytes(nonce);
            }
            if (engine.cipher == null) {
                ies = new IESParameterSpec(null, null, 128);
            } else {
                // Key sizes by the block cipher, as CipherEngine2 guesses them.
                String name = engine.cipher.getAlgorithmName();
                int size = name.startsWith("DES") && !name.startsWith("DESede") || name.startsWith("RC2") || name.startsWith("RC5") ? 64
                        : name.startsWith("SKIPJACK") ? 80 : name.startsWith("GOST28147") ? 256 : 128;
                ies = new IESParameterSpec(null, null, size, size, nonce, false);
            }
        }
        byte[] nonce = ies.getNonce();
        if (ivLength != 0 && (nonce == null || nonce.length != ivLength)) {
            throw new InvalidAlgorithmParameterException("NONCE in IES Parameters needs to be " + ivLength + " bytes long");
        }
        this.domain = new KeyParametersHolder(curve, g, spec.getOrder(), BigInteger.valueOf(spec.getCofactor()), null);
        this.ecKey = (ECKey) key;
        this.spec = ies;
        this.random = random;
        this.state = opmode;
        this.buffer.reset();
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        if (inputLen != 0) {
            buffer.write(input, inputOffset, inputLen);
        }
        byte[] in = buffer.toByteArray();
        buffer.reset();
        int fieldLength = fieldLength();
        int vLength = 1 + 2 * fieldLength;
        try {
            if (state == 1 || state == 3) {
                BigInteger n = domain.order;
                BigInteger k;
                do {
                    k = new BigInteger(n.bitLength(), random);
                } while (k.signum() == 0 || k.compareTo(n) >= 0);
                CurvePoint ephemeral = domain.generator.multiply(k).normalize();
                byte[] v = new byte[vLength];
                v[0] = 4;
                toFixed(ephemeral.x.toBigInteger(), v, 1, fieldLength);
                toFixed(ephemeral.y().toBigInteger(), v, 1 + fieldLength, fieldLength);
                java.security.spec.ECPoint w = ((ECPublicKey) ecKey).getW();
                CurvePoint q = domain.params.createPoint(w.getAffineX(), w.getAffineY(), false);
                return engine.process(true, new BigIntegerKeyParameters(k, domain), new EcPublicKeyParameters(q, domain), v, in, 0, in.length,
                        spec.getDerivationV(), spec.getEncodingV(), spec.getMacKeySize(), spec.getCipherKeySize(), spec.getNonce());
            }
            if (in.length < vLength) {
                throw new IllegalBlockSizeException("input too short for the ephemeral public point");
            }
            byte[] v = java.util.Arrays.copyOfRange(in, 0, vLength);
            CurvePoint ephemeral = domain.params.decodePoint(v);
            return engine.process(false, new BigIntegerKeyParameters(((ECPrivateKey) ecKey).getS(), domain), new EcPublicKeyParameters(ephemeral, domain), v,
                    in, vLength, in.length - vLength, spec.getDerivationV(), spec.getEncodingV(), spec.getMacKeySize(), spec.getCipherKeySize(), spec.getNonce());
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new BadPaddingException("unable to process block: " + e.getMessage());
        }
    }

    private static void toFixed(BigInteger value, byte[] out, int offset, int length) {
        byte[] bytes = value.toByteArray();
        int start = bytes.length > length ? bytes.length - length : 0;
        int count = bytes.length - start;
        System.arraycopy(bytes, start, out, offset + length - count, count);
    }
}
