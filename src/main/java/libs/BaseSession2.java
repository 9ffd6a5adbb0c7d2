package libs;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * Base of the JCA X9.31 RSA signature services: the message runs through the digest, the X9.31
 * signer (NetInfo kind 7) pads the hash (0x6B, 0xBB filler, 0xBA, hash, trailer) and the raw RSA
 * engine signs the block; the signature is the smaller of s and n - s. implicit 1 ends the block
 * with the one-byte trailer 0xBC, 0 with the digest's two-byte trailer.
 */
public class BaseSession2 extends SignatureSpi {
    public final Digest3 digest;
    public final BinaryWriter cipher;
    public final byte implicit;
    public final NetInfo signer;
    private BigIntegerKeyParams key;

    public BaseSession2(Digest3 digest, BinaryWriter cipher, byte implicit) {
        this.digest = digest;
        this.cipher = cipher;
        this.implicit = implicit;
        this.signer = new NetInfo(cipher, digest);
        if (implicit == 1) {
            this.signer.blockSize = 188;
        }
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof RSAPrivateKey)) {
            throw new InvalidKeyException("Supplied key is not a RSAPrivateKey instance");
        }
        RSAPrivateKey k = (RSAPrivateKey) privateKey;
        key = new BigIntegerKeyParams(k.getModulus(), k.getPrivateExponent(), true);
        signer.init(true, key);
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof RSAPublicKey)) {
            throw new InvalidKeyException("Supplied key is not a RSAPublicKey instance");
        }
        RSAPublicKey k = (RSAPublicKey) publicKey;
        key = new BigIntegerKeyParams(k.getModulus(), k.getPublicExponent(), false);
        signer.init(false, key);
    }

    @Override
    protected void engineUpdate(byte b) {
        digest.write(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) {
        digest.update(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        try {
            return signer.finish();
        } catch (RuntimeException e) {
            throw new SignatureException(e.toString(), e);
        }
    }

    /** The block s^e mod n (or n minus it) must end in the nibble 0xC and equal the padded hash. */
    @Override
    protected boolean engineVerify(byte[] sigBytes) {
        BigInteger t;
        try {
            t = new BigInteger(1, cipher.processBlock(0, sigBytes.length, sigBytes));
        } catch (RuntimeException e) {
            digest.reset();
            return false;
        }
        if ((t.intValue() & 15) != 12) {
            t = key.modulus.subtract(t);
            if ((t.intValue() & 15) != 12) {
                digest.reset();
                return false;
            }
        }
        signer.padBlock();
        byte[] expected = (byte[]) signer.buffer;
        boolean ok = MessageDigest.isEqual(expected, BigIntUtil.toFixedBytes(expected.length, t));
        Arrays.fill(expected, (byte) 0);
        return ok;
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
}
