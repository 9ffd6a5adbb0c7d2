package libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the JCE key generators: a named algorithm with a default key size in bits, whose
 * SecureRandomParams engine makes the key bytes.
 */
public class BaseHmacProvider extends KeyGeneratorSpi {
	public final String algName;
	public final int defaultKeySize;
	public final SecureRandomParams engine;
	public boolean uninitialised = true;

	public BaseHmacProvider(String algName, int defaultKeySize, SecureRandomParams engine) {
		this.algName = algName;
		this.defaultKeySize = defaultKeySize;
		this.engine = engine;
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("Not Implemented");
	}

	@Override
	protected void engineInit(SecureRandom random) {
		if (random != null) {
			engine.copyFrom(new SecureRandomParams(defaultKeySize, random));
			uninitialised = false;
		}
	}

	@Override
	protected void engineInit(int keySize, SecureRandom random) {
		try {
			engine.copyFrom(new SecureRandomParams(keySize, random == null ? new SecureRandom() : random));
			uninitialised = false;
		} catch (IllegalArgumentException e) {
			throw new InvalidParameterException(e.getMessage());
		}
	}

	@Override
	protected SecretKey engineGenerateKey() {
		if (uninitialised) {
			engine.copyFrom(new SecureRandomParams(defaultKeySize, new SecureRandom()));
			uninitialised = false;
		}
		return new SecretKeySpec(engine.generateBytes(), algName);
	}
}
