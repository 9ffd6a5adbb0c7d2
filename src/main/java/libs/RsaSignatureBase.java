package libs;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Base of the JCA RSA PKCS #1 v1.5 signature services: the message runs through the digest, the
 * hash goes into a DER DigestInfo with the digest's algorithm id (the bare hash when the id is
 * null) and the PKCS #1 padding (WriterAdapter) signs it with the private key; verifying decodes
 * the signature with the public key and compares the DigestInfo.
 */
public class RsaSignatureBase extends SignatureSpi {
    public final Asn1ObjectIdentifier algorithmId;
    public final Digest3 digest;
    public final WriterAdapter cipher;

    public RsaSignatureBase(Digest3 digest, WriterAdapter cipher) {
        this(null, digest, cipher);
    }

    public RsaSignatureBase(Asn1ObjectIdentifier algorithmId, Digest3 digest, WriterAdapter cipher) {
        this.algorithmId = algorithmId;
        this.digest = digest;
        this.cipher = cipher;
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        engineInitSign(privateKey, null);
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        if (!(privateKey instanceof RSAPrivateKey)) {
            throw new InvalidKeyException("Supplied key is not a RSAPrivateKey instance");
        }
        RSAPrivateKey k = (RSAPrivateKey) privateKey;
        BigIntegerKeyParams key = new BigIntegerKeyParams(k.getModulus(), k.getPrivateExponent(), true);
        digest.reset();
        cipher.init(true, random != null ? new RandomizedParams(key, random) : key);
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof RSAPublicKey)) {
            throw new InvalidKeyException("Supplied key is not a RSAPublicKey instance");
        }
        RSAPublicKey k = (RSAPublicKey) publicKey;
        digest.reset();
        cipher.init(false, new BigIntegerKeyParams(k.getModulus(), k.getPublicExponent(), false));
    }

    @Override
    protected void engineUpdate(byte b) {
        digest.write(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) {
        digest.update(b, off, len);
    }

    private byte[] digestInfo() {
        byte[] hash = new byte[digest.getDigestLength()];
        digest.doFinal(0, hash);
        if (algorithmId == null) {
            return hash;
        }
        ByteArrayOutputStream algorithm = new ByteArrayOutputStream();
        byte[] oid = algorithmId.getEncoded();
        algorithm.write(oid, 0, oid.length);
        algorithm.write(0x05);
        algorithm.write(0x00);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Pkcs12PbeParameters.writeTag(body, 0x30, algorithm.toByteArray());
        Pkcs12PbeParameters.writeTag(body, 0x04, hash);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        Pkcs12PbeParameters.writeTag(info, 0x30, body.toByteArray());
        return info.toByteArray();
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        try {
            byte[] info = digestInfo();
            return cipher.processBlock(0, info.length, info);
        } catch (RuntimeException e) {
            throw new SignatureException(e.toString(), e);
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) {
        byte[] expected = digestInfo();
        byte[] found;
        try {
            found = cipher.processBlock(0, sigBytes.length, sigBytes);
        } catch (RuntimeException e) {
            return false;
        }
        return MessageDigest.isEqual(expected, found);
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
