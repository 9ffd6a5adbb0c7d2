package libs;

import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * An elliptic-curve private key of the EC key factories, under the factory's algorithm name;
 * encoding and parameters are Bouncy Castle's EC key. A spec without parameters takes the
 * provider configuration's implicit ones.
 */
public final class EcPrivateKeyImpl extends BCECPrivateKey {
	public final transient ProviderConfig configuration;

	public EcPrivateKeyImpl(String algorithm, PrivateKeyInfo info, ProviderConfig configuration) {
		super(algorithm, decode(info));
		this.configuration = configuration;
	}

	public EcPrivateKeyImpl(String algorithm, ECPrivateKeyHolder spec, ProviderConfig configuration) {
		super(algorithm, new ECPrivateKeySpec(spec.scalar, toJava(spec.params != null ? spec.params : configuration.getImplicitParams())),
				BouncyCastleProvider.CONFIGURATION);
		this.configuration = configuration;
	}

	public EcPrivateKeyImpl(String algorithm, ECPrivateKeySpec spec, ProviderConfig configuration) {
		super(algorithm, spec, BouncyCastleProvider.CONFIGURATION);
		this.configuration = configuration;
	}

	public EcPrivateKeyImpl(ECPrivateKey key, ProviderConfig configuration) {
		super(key, BouncyCastleProvider.CONFIGURATION);
		this.configuration = configuration;
	}

	static java.security.spec.ECParameterSpec toJava(EcDomainSpec domain) {
		return EcSpecUtil.toJavaSpec(EcSpecUtil.toJavaCurve(domain.curve), domain);
	}

	private static BCECPrivateKey decode(PrivateKeyInfo info) {
		try {
			return (BCECPrivateKey) KeyFactory.getInstance("EC", new BouncyCastleProvider())
					.generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));
		} catch (Exception e) {
			throw new IllegalArgumentException("unable to read EC private key: " + e.getMessage(), e);
		}
	}
}
