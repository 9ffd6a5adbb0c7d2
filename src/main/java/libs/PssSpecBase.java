package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

/**
 * Base of the JCA RSASSA-PSS signature services (RFC 8017 8.1, EMSA-PSS with MGF1) over the raw
 * RSA engine (BinaryWriter), with the digests, salt length and trailer of a PSSParameterSpec. A raw
 * service takes the message hash itself: its content digest is a BufferedDigest, which gives the
 * bytes back once and hashes the next time.
 */
public class PssSpecBase extends SignatureSpi {
    public final BinaryWriter cipher;
    public final boolean isRaw;
    public PSSParameterSpec paramSpec;
    private Digest3 contentDigest;
    private Digest3 mgfDigest;
    private int hashLength;
    private BigIntegerKeyParams key;
    private SecureRandom random;

    public PssSpecBase(BinaryWriter cipher, PSSParameterSpec paramSpec, boolean isRaw) {
        this.cipher = cipher;
        this.isRaw = isRaw;
        setSpec(paramSpec);
    }

    private void setSpec(PSSParameterSpec spec) {
        this.paramSpec = spec;
        String mgfName = spec.getMGFParameters() instanceof MGF1ParameterSpec
                ? ((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm() : spec.getDigestAlgorithm();
        this.mgfDigest = new NamedDigest(mgfName);
        Digest3 hash = new NamedDigest(spec.getDigestAlgorithm());
        this.hashLength = hash.getDigestLength();
        this.contentDigest = isRaw ? new BufferedDigest(this, hash) : hash;
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        engineInitSign(privateKey, new SecureRandom());
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        if (!(privateKey instanceof RSAPrivateKey)) {
            throw new InvalidKeyException("Supplied key is not a RSAPrivateKey instance");
        }
        RSAPrivateKey k = (RSAPrivateKey) privateKey;
        this.key = new BigIntegerKeyParams(k.getModulus(), k.getPrivateExponent(), true);
        this.random = random != null ? random : new SecureRandom();
        cipher.init(true, key);
        contentDigest.reset();
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof RSAPublicKey)) {
            throw new InvalidKeyException("Supplied key is not a RSAPublicKey instance");
        }
        RSAPublicKey k = (RSAPublicKey) publicKey;
        this.key = new BigIntegerKeyParams(k.getModulus(), k.getPublicExponent(), false);
        cipher.init(false, key);
        contentDigest.reset();
    }

    @Override
    protected void engineUpdate(byte b) {
        contentDigest.write(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) {
        contentDigest.update(b, off, len);
    }

    /** H = Hash(eight zero bytes, mHash, salt), through the content digest. */
    private byte[] hashWithSalt(byte[] mHash, byte[] salt) {
        contentDigest.update(new byte[8], 0, 8);
        contentDigest.update(mHash, 0, mHash.length);
        contentDigest.update(salt, 0, salt.length);
        byte[] h = new byte[hashLength];
        contentDigest.doFinal(0, h);
        return h;
    }

    private byte[] messageHash() {
        byte[] mHash = new byte[hashLength];
        contentDigest.doFinal(0, mHash);
        return mHash;
    }

    /** MGF1 (RFC 8017 B.2.1) of seed, length bytes. */
    private byte[] mask(byte[] seed, int length) {
        byte[] out = new byte[length];
        byte[] block = new byte[mgfDigest.getDigestLength()];
        for (int counter = 0, done = 0; done < length; counter++) {
            mgfDigest.update(seed, 0, seed.length);
            mgfDigest.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter}, 0, 4);
            mgfDigest.doFinal(0, block);
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, out, done, n);
            done += n;
        }
        return out;
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        int emBits = key.modulus.bitLength() - 1;
        int emLen = (emBits + 7) / 8;
        int sLen = paramSpec.getSaltLength();
        if (emLen < hashLength + sLen + 2) {
            throw new SignatureException("key too small for specified hash and salt lengths");
        }
        byte[] mHash = messageHash();
        byte[] salt = new byte[sLen];
        random.nextBytes(salt);
        byte[] h = hashWithSalt(mHash, salt);
        byte[] em = new byte[emLen];
        int dbLen = emLen - hashLength - 1;
        em[dbLen - sLen - 1] = 0x01;
        System.arraycopy(salt, 0, em, dbLen - sLen, sLen);
        byte[] dbMask = mask(h, dbLen);
        for (int i = 0; i < dbLen; i++) {
            em[i] ^= dbMask[i];
        }
        em[0] &= (byte) (0xFF >>> (8 * emLen - emBits));
        System.arraycopy(h, 0, em, dbLen, hashLength);
        em[emLen - 1] = (byte) 0xBC;
        try {
            return cipher.processBlock(0, em.length, em);
        } catch (RuntimeException e) {
            throw new SignatureException(e.toString(), e);
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) {
        int emBits = key.modulus.bitLength() - 1;
        int emLen = (emBits + 7) / 8;
        int sLen = paramSpec.getSaltLength();
        byte[] mHash = messageHash();
        byte[] em;
        try {
            em = BigIntUtil.toFixedBytes(emLen, new BigInteger(1, cipher.processBlock(0, sigBytes.length, sigBytes)));
        } catch (RuntimeException e) {
            return false;
        }
        int topBits = 8 * emLen - emBits;
        if (emLen < hashLength + sLen + 2 || em[emLen - 1] != (byte) 0xBC || (em[0] & (0xFF << (8 - topBits)) & 0xFF) != 0) {
            return false;
        }
        int dbLen = emLen - hashLength - 1;
        byte[] h = java.util.Arrays.copyOfRange(em, dbLen, dbLen + hashLength);
        byte[] db = mask(h, dbLen);
        for (int i = 0; i < dbLen; i++) {
            db[i] ^= em[i];
        }
        db[0] &= (byte) (0xFF >>> topBits);
        for (int i = 0; i < dbLen - sLen - 1; i++) {
            if (db[i] != 0) {
                return false;
            }
        }
        if (db[dbLen - sLen - 1] != 0x01) {
            return false;
        }
        byte[] salt = java.util.Arrays.copyOfRange(db, dbLen - sLen, dbLen);
        return MessageDigest.isEqual(h, hashWithSalt(mHash, salt));
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof PSSParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Only PSSParameterSpec supported");
        }
        try {
            setSpec((PSSParameterSpec) params);
        } catch (IllegalArgumentException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    @Override
    protected java.security.AlgorithmParameters engineGetParameters() {
        try {
            java.security.AlgorithmParameters parameters = java.security.AlgorithmParameters.getInstance("RSASSA-PSS");
            parameters.init(paramSpec);
            return parameters;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException("engineSetParameter unsupported");
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param) {
        throw new UnsupportedOperationException("engineGetParameter unsupported");
    }

    /** A Digest3 over the platform's MessageDigest of that name. */
    static final class NamedDigest implements Digest3 {
        private final MessageDigest digest;

        NamedDigest(String name) {
            try {
                this.digest = MessageDigest.getInstance(name);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException("no such digest: " + name, e);
            }
        }

        @Override
        public void write(byte value) {
            digest.update(value);
        }

        @Override
        public void update(byte[] input, int offset, int length) {
            digest.update(input, offset, length);
        }

        @Override
        public int doFinal(int offset, byte[] output) {
            byte[] hash = digest.digest();
            System.arraycopy(hash, 0, output, offset, hash.length);
            return hash.length;
        }

        @Override
        public String getAlgorithm() {
            return digest.getAlgorithm();
        }

        @Override
        public int getDigestLength() {
            return digest.getDigestLength();
        }

        @Override
        public void reset() {
            digest.reset();
        }
    }
}
