package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the JCE key agreement services: a basic agreement gives the shared value, and the
 * derivation function, when there is one, turns it into key bytes of the size the requested
 * algorithm needs.
 */
public class KdfGeneratorBase extends KeyAgreementSpi {

	/**
	 * The basic agreement: set up with our private key, it gives the shared value with a public key.
	 */
	public interface Agreement {
		void init(PrivateKey privateKey) throws InvalidKeyException;

		/** Length in bytes of the shared value. */
		int getFieldSize();

		BigInteger calculateAgreement(PublicKey publicKey) throws InvalidKeyException;
	}

	/**
	 * A key derivation function: init takes KdfParameters, generateBytes fills out[0, len).
	 */
	public interface Kdf {
		void init(Marker6 params);

		int generateBytes(int len, byte[] out);
	}

	public final String kaAlgorithm;
	public final Agreement agreement;
	public final Kdf kdf;
	public byte[] result;

	public KdfGeneratorBase(String kaAlgorithm, Agreement agreement, Kdf kdf) {
		this.kaAlgorithm = kaAlgorithm;
		this.agreement = agreement;
		this.kdf = kdf;
	}

	@Override
	protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
		if (!(key instanceof PrivateKey)) {
			throw new InvalidKeyException(kaAlgorithm + " key agreement requires a private key for initialisation");
		}
		agreement.init((PrivateKey) key);
		result = null;
	}

	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params != null) {
			throw new InvalidAlgorithmParameterException("no parameters are supported by " + kaAlgorithm);
		}
		engineInit(key, random);
	}

	@Override
	protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
		if (!lastPhase) {
			throw new IllegalStateException(kaAlgorithm + " can only be between two parties.");
		}
		if (!(key instanceof PublicKey)) {
			throw new InvalidKeyException(kaAlgorithm + " key agreement requires a public key for doPhase");
		}
		BigInteger z = agreement.calculateAgreement((PublicKey) key);
		result = toFixedLength(z, agreement.getFieldSize());
		return null;
	}

	private static byte[] toFixedLength(BigInteger value, int length) {
		byte[] bytes = value.toByteArray();
		if (bytes.length == length) {
			return bytes;
		}
		byte[] out = new byte[length];
		int start = bytes[0] == 0 && bytes.length > length ? 1 : 0;
		int count = bytes.length - start;
		System.arraycopy(bytes, start, out, length - count, count);
		return out;
	}

	private byte[] sharedSecret(int keySizeBits) {
		if (result == null) {
			throw new IllegalStateException(kaAlgorithm + " not initialised.");
		}
		byte[] secret = result;
		result = null;
		if (kdf == null) {
			return secret;
		}
		byte[] keyBytes = new byte[keySizeBits / 8];
		kdf.init(new KdfParameters(secret, new byte[0]));
		kdf.generateBytes(keyBytes.length, keyBytes);
		java.util.Arrays.fill(secret, (byte) 0);
		return keyBytes;
	}

	/** The shared value, or with a derivation function as many derived bytes as it has. */
	@Override
	protected byte[] engineGenerateSecret() throws IllegalStateException {
		return sharedSecret(result == null ? 0 : result.length * 8);
	}

	@Override
	protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
		if (result != null && sharedSecret.length - offset < result.length) {
			throw new ShortBufferException(kaAlgorithm + " key agreement: need " + result.length + " bytes");
		}
		byte[] secret = engineGenerateSecret();
		System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
		return secret.length;
	}

	@Override
	protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
		String name = algorithm.toUpperCase(Locale.ROOT);
		int slash = name.indexOf('/');
		String base = slash < 0 ? name : name.substring(0, slash);
		int keySize;
		if (base.startsWith("AES")) {
			keySize = 256;
		} else if (base.equals("DESEDE") || base.equals("TRIPLEDES")) {
			keySize = 192;
		} else if (base.equals("DES")) {
			keySize = 64;
		} else if (kdf == null) {
			keySize = 0;
		} else {
			throw new NoSuchAlgorithmException("unknown algorithm encountered: " + algorithm);
		}
		byte[] key = sharedSecret(keySize);
		if (kdf == null && keySize > 0) {
			key = java.util.Arrays.copyOf(key, Math.min(key.length, keySize / 8));
		}
		return new SecretKeySpec(key, base);
	}
}
