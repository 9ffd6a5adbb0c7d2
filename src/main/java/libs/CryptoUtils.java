package libs;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;

/**
 * Which JCE provider the SSH code uses: one set for an algorithm, else the default provider
 * (null: the platform's own choice), and the JCE names of the algorithms it asks for.
 */
public final class CryptoUtils {
	/** Key pair algorithm of the elliptic-curve key exchanges. */
	public static final String keyPairAlgorithm = "EC";
	/** Cipher of the rsa1024-sha1 key exchange (RSAES-OAEP with SHA-1, RFC 4432). */
	public static final String rsaTransformation = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
	/** The default provider; null leaves the choice to the platform. */
	public static Provider provider;
	/** Whether a Bouncy Castle provider is installed. */
	public static final boolean bcAvailable = Security.getProvider("BC") != null;
	public static final HashMap<String, Provider> algorithmProviders = new HashMap<>();
	public static SecureRandom random;
	/** The all-zero 16-byte IV. */
	public static final javax.crypto.spec.IvParameterSpec defaultIv = new javax.crypto.spec.IvParameterSpec(new byte[16]);

	private CryptoUtils() {
	}

	/** The provider set for the algorithm, else the default one; null means the platform default. */
	public static Provider getProvider(String algorithm) {
		Provider specific = algorithmProviders.get(algorithm);
		return specific != null ? specific : provider;
	}

	public static Provider findProvider(String algorithm) {
		return getProvider(algorithm);
	}

	/** Whether the Bouncy Castle PKIX classes (PEM and PKCS#8 parsing) can be loaded. */
	public static boolean isPkixAvailable() {
		try {
			Class.forName("org.bouncycastle.openssl.PEMParser");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** The suffix of provider-specific implementation class names: the default provider's name. */
	public static String providerSuffix() {
		return provider == null ? "" : provider.getName();
	}

	/** One shared SecureRandom, from the provider set for SecureRandom when there is one. */
	public static synchronized SecureRandom secureRandom() throws NoSuchAlgorithmException {
		if (random == null) {
			Provider p = getProvider("SecureRandom");
			random = p == null ? new SecureRandom() : SecureRandom.getInstance("SHA1PRNG", p);
		}
		return random;
	}
}
