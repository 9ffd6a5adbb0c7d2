package libs;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;

public final class DsaPrivateKey extends AbstractPrivateKey {

    public final DsaKeyPair keyPair;
    public final DSAPrivateKey key;

    public DsaPrivateKey(final DSAPrivateKey key, final DSAPublicKey publicKey) {
        super(key);
        this.key = key;
        final DsaKeyPair kp = new DsaKeyPair(publicKey);
        keyPair = kp;
    }

    public DsaPrivateKey(final DSAPrivateKey key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        super(key);
        this.key = key;

        // Derives the public value y = g^x mod p, e.g. p=23, g=4, x=3 gives 64 mod 23 = 18.
        final BigInteger y = key.getParams().getG().modPow(key.getX(), key.getParams().getP());
        keyPair = new DsaKeyPair(key.getParams().getP(), key.getParams().getQ(), key.getParams().getG(), y);
    }

    public DsaPrivateKey(final BigInteger p, final BigInteger q, final BigInteger g, final BigInteger x, final BigInteger y)
            throws WrappedException {
        super(null);
        try {
            // Uses the provider found for DSA when there is one, otherwise the platform default;
            // any failure is rethrown wrapped.
            final KeyFactory factory = CryptoUtils.findProvider("DSA") == null ? KeyFactory.getInstance("DSA")
                    : KeyFactory.getInstance("DSA", CryptoUtils.findProvider("DSA"));
            key = (DSAPrivateKey) factory.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
            privateKey = key;
            keyPair = new DsaKeyPair(p, q, g, y);
        } catch (final Throwable t) {
            throw new WrappedException(t.getMessage(), t);
        }
    }

    @Override
    public PrivateKey getPrivateKey() {
        return key;
    }

    @Override
    public byte[] sign(byte[] data) {
        return signWith("ssh-dss", data);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof DsaPrivateKey) {
            final DsaPrivateKey other = (DsaPrivateKey) obj;
            if (other.privateKey != null)
                return other.privateKey.equals(privateKey);
        }
        return false;
    }

    @Override
    public String getAlgorithm() {
        return "ssh-dss";
    }

    @Override
    public int hashCode() {
        return privateKey.hashCode();
    }

    @Override
    public byte[] signWith(String algorithm, byte[] data) {
        try {
            // The algorithm argument is ignored; signing always uses SHA1withDSA.
            final Signature signature = createSignature("SHA1WithDSA");
            signature.initSign(privateKey);

            signature.update(data);
            final byte[] signed = signature.sign();

            // Walks the DER output, an outer sequence holding the integers r and s.
            final DerSignature sigreader = new DerSignature((byte) 2, signed);
            sigreader.readHeader();
            sigreader.skipLength();
            sigreader.readHeader();

            final byte[] byteArrayR = ByteConverter.toByteArray(sigreader.readInteger());
            sigreader.readHeader();
            final byte[] byteArrayS = ByteConverter.toByteArray(sigreader.readInteger());

            // Each half is q's bit length / 8 bytes, e.g. a 160-bit q gives 20 bytes and a 40-byte
            // result.
            final int keyLength = (keyPair.key.getParams().getQ().bitLength() / 4) / 2;
            final byte[] ret = new byte[keyLength * 2];
            // Longer integers, such as a 21-byte value with a leading sign byte, keep their low
            // bytes; shorter ones are left-padded with zeros.
            if (byteArrayR.length >= keyLength) {
                System.arraycopy(byteArrayR, byteArrayR.length - keyLength, ret, 0, keyLength);
            } else {
                System.arraycopy(byteArrayR, 0, ret, keyLength - byteArrayR.length, byteArrayR.length);
            }
            if (byteArrayS.length >= keyLength) {
                System.arraycopy(byteArrayS, byteArrayS.length - keyLength, ret, keyLength, keyLength);
            } else {
                System.arraycopy(byteArrayS, 0, ret, keyLength - byteArrayS.length + keyLength, byteArrayS.length);
            }
            return ret;

        } catch (final Exception e) {
            // Any failure is reported as an I/O error with the cause's message appended.
            ErrorThrower.throwIoMessage(ErrorUtils.appendExceptionMessage(e, new StringBuilder("Failed to sign data! ")));
            return null;
        }
    }
}
