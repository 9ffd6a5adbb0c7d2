/*
 * Base for key pair generators that only passes the algorithm name to KeyPairGenerator.
 */
package libs;

import java.security.KeyPairGenerator;

public abstract class KeyPairGeneratorBase extends KeyPairGenerator {
	public KeyPairGeneratorBase(String algorithm) {
		super(algorithm);
	}
}
