package libs;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.crypto.agreement.ECMQVBasicAgreement;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.MQVPrivateParameters;
import org.bouncycastle.crypto.params.MQVPublicParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.MQVPrivateKey;
import org.bouncycastle.jce.interfaces.MQVPublicKey;

/**
 * The basic EC MQV agreement of the ECMQV key agreement services: our static and ephemeral keys
 * (an MQVPrivateKey) with the peer's static and ephemeral public keys (an MQVPublicKey). The
 * point arithmetic is Bouncy Castle's.
 */
public final class MqvAgreement implements KdfGeneratorBase.Agreement {
	public final ECMQVBasicAgreement agreement = new ECMQVBasicAgreement();

	@Override
	public void init(PrivateKey privateKey) throws InvalidKeyException {
		if (!(privateKey instanceof MQVPrivateKey)) {
			throw new InvalidKeyException("ECMQV key agreement requires an MQVPrivateKey for initialisation");
		}
		MQVPrivateKey key = (MQVPrivateKey) privateKey;
		try {
			ECPublicKeyParameters ephemeralPublic = key.getEphemeralPublicKey() == null ? null
					: (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(key.getEphemeralPublicKey());
			agreement.init(new MQVPrivateParameters(
					(ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(key.getStaticPrivateKey()),
					(ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(key.getEphemeralPrivateKey()),
					ephemeralPublic));
		} catch (RuntimeException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	@Override
	public int getFieldSize() {
		return agreement.getFieldSize();
	}

	@Override
	public BigInteger calculateAgreement(PublicKey publicKey) throws InvalidKeyException {
		if (!(publicKey instanceof MQVPublicKey)) {
			throw new InvalidKeyException("ECMQV key agreement requires an MQVPublicKey for doPhase");
		}
		MQVPublicKey key = (MQVPublicKey) publicKey;
		try {
			return agreement.calculateAgreement(new MQVPublicParameters(
					(ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(key.getStaticKey()),
					(ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(key.getEphemeralKey())));
		} catch (RuntimeException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}
}
