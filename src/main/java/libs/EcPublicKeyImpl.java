package libs;

import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * An elliptic-curve public key of the EC key factories, under the factory's algorithm name;
 * encoding and parameters are Bouncy Castle's EC key. A spec without parameters takes the
 * provider configuration's implicit ones.
 */
public final class EcPublicKeyImpl extends BCECPublicKey {
	public final transient ProviderConfig configuration;

	public EcPublicKeyImpl(String algorithm, PairSequence info, ProviderConfig configuration) {
		super(algorithm, decode(info));
		this.configuration = configuration;
	}

	public EcPublicKeyImpl(String algorithm, EcPublicKeyHolder spec, ProviderConfig configuration) {
		super(algorithm, new ECPublicKeySpec(new ECPoint(spec.q.x.toBigInteger(), spec.q.y().toBigInteger()),
				EcPrivateKeyImpl.toJava(spec.params != null ? spec.params : configuration.getImplicitParams())),
				BouncyCastleProvider.CONFIGURATION);
		this.configuration = configuration;
	}

	public EcPublicKeyImpl(String algorithm, ECPublicKeySpec spec, ProviderConfig configuration) {
		super(algorithm, spec, BouncyCastleProvider.CONFIGURATION);
		this.configuration = configuration;
	}

	public EcPublicKeyImpl(ECPublicKey key, ProviderConfig configuration) {
		super(key, BouncyCastleProvider.CONFIGURATION);
		this.configuration = configuration;
	}

	private static BCECPublicKey decode(PairSequence info) {
		try {
			return (BCECPublicKey) KeyFactory.getInstance("EC", new BouncyCastleProvider())
					.generatePublic(new X509EncodedKeySpec(info.getEncoded()));
		} catch (Exception e) {
			throw new IllegalArgumentException("unable to read EC public key: " + e.getMessage(), e);
		}
	}
}
