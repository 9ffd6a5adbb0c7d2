package libs;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHCBasicAgreement;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * The basic EC Diffie-Hellman agreement of the ECDH key agreement services: kind 0 is plain ECDH,
 * kind 1 the cofactor variant (ECCDH). The point arithmetic is Bouncy Castle's.
 */
public final class EcdhAgreement implements KdfGeneratorBase.Agreement {
	public final BasicAgreement agreement;

	public EcdhAgreement(byte kind) {
		this.agreement = kind == 1 ? new ECDHCBasicAgreement() : new ECDHBasicAgreement();
	}

	@Override
	public void init(PrivateKey privateKey) throws InvalidKeyException {
		try {
			agreement.init(ECUtil.generatePrivateKeyParameter(privateKey));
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
		try {
			return agreement.calculateAgreement(ECUtil.generatePublicKeyParameter(publicKey));
		} catch (RuntimeException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}
}
