package libs;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

/**
 * Base of the AlgorithmParameterGenerator services: keeps the requested strength and random
 * source, and creates the parameters objects that subclasses fill.
 */
public abstract class AlgorithmParametersBase extends AlgorithmParameterGeneratorSpi {
	public SecureRandom random;
	public int strength = 1024;

	@Override
	protected void engineInit(int strength, SecureRandom random) {
		this.strength = strength;
		this.random = random;
	}

	/** Parameters of the named algorithm, from the app's provider (SC) when it is installed. */
	public final AlgorithmParameters createParameters(String algorithm) throws NoSuchAlgorithmException {
		Provider provider = Security.getProvider("SC");
		return provider != null ? AlgorithmParameters.getInstance(algorithm, provider)
				: AlgorithmParameters.getInstance(algorithm);
	}
}
