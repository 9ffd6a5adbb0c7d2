/*
 * Performs elliptic-curve Diffie-Hellman. initParams generates a key pair for the given curve
 * parameters and keeps the curve spec and an encoded public point. computeSecret turns the peer's
 * uncompressed point into a public key and stores the agreed secret as a positive BigInteger.
 * initParams must run first, because computeSecret reads curveSpec and relies on the private key
 * that initParams gives the agreement.
 */
package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreement;

public final class EcdhKeyAgreement2 extends KeyAgreementBase2 {
    /**
     * Set by initParams and null until then; computeSecret depends on it.
     */
    public ECParameterSpec curveSpec;

    public EcdhKeyAgreement2() {
        super("EC", "ECDH");
    }

    @Override
    public final void computeSecret(byte[] encoded) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] xBytes;
        byte[] yBytes;
        KeyFactory factory = ProviderRegistry.getKeyFactory("EC");
        EllipticCurve curve = this.curveSpec.getCurve();
        // Coordinate length in bytes, rounded up: a 256-bit field gives 32 and a 521-bit field
        // gives 66.
        int size = (curve.getField().getFieldSize() + 7) / 8;
        // Only the uncompressed form is accepted: a 0x04 tag followed by X and Y, which makes 65
        // bytes for a 32-byte coordinate.
        if (encoded.length != (size * 2) + 1 || encoded[0] != 4) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid 'f' for Elliptic Curve ");
            sb.append(curve.toString());
            throw new ChainedRuntimeException(sb.toString());
        }
        java.lang.System.arraycopy(encoded, 1, xBytes = new byte[size], 0, size);
        java.lang.System.arraycopy(encoded, size + 1, yBytes = new byte[size], 0, size);
        // Signum 1 reads each coordinate as unsigned, so a set top bit does not make it negative.
        BigInteger xBig = new BigInteger(1, xBytes);
        BigInteger yBig = new BigInteger(1, yBytes);
        ECPoint point = new ECPoint(xBig, yBig);
        ECParameterSpec params = this.curveSpec;
        ECPublicKeySpec keySpec = new ECPublicKeySpec(point, params);
        PublicKey publicKey = factory.generatePublic(keySpec);
        KeyAgreement agreement = this.keyAgreement;
        // true marks this as the last phase, because two-party agreement needs only one.
        agreement.doPhase(publicKey, true);
        byte[] secretBytes = agreement.generateSecret();
        // Leading zero bytes of the raw secret are not kept in the BigInteger form.
        this.sharedSecret = new BigInteger(1, secretBytes);
    }

    @Override
    public final void initParams(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException, InvalidKeyException {
        KeyPairGenerator generator = this.keyPairGenerator;
        generator.initialize(spec);
        KeyPair pair = generator.generateKeyPair();
        this.keyAgreement.init(pair.getPrivate());
        ECPublicKey publicKey = (ECPublicKey) pair.getPublic();
        ECParameterSpec paramsSpec = publicKey.getParams();
        this.curveSpec = paramsSpec;
        this.publicValue = LibUtils.encodePoint(publicKey.getW(), paramsSpec.getCurve());
    }
}
