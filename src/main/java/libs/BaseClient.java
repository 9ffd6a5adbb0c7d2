package libs;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Base of the JCA DSA-style signature services: the message is run through the digest, the
 * digest is signed by the signer, and r and s are written by the encoding (DER unless given).
 */
public class BaseClient extends SignatureSpi {

	/**
	 * A JCA key, with the random that signing uses, handed to the signer's init.
	 */
	public static final class KeyParam implements Marker3 {
		public final Key key;
		public final SecureRandom random;

		public KeyParam(Key key, SecureRandom random) {
			this.key = key;
			this.random = random;
		}
	}

	public final Digest3 digest;
	public final Signer2 signer;
	public final DualModeCodec encoding;

	public BaseClient(Digest3 digest, Signer2 signer) {
		this(digest, signer, new DualModeCodec((byte) 12));
	}

	public BaseClient(Digest3 digest, Signer2 signer, DualModeCodec encoding) {
		this.digest = digest;
		this.signer = signer;
		this.encoding = encoding;
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		if (publicKey == null) {
			throw new InvalidKeyException("key is null");
		}
		digest.reset();
		try {
			signer.init(false, new KeyParam(publicKey, null));
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		engineInitSign(privateKey, appRandom);
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
		if (privateKey == null) {
			throw new InvalidKeyException("key is null");
		}
		digest.reset();
		try {
			signer.init(true, new KeyParam(privateKey, random));
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		digest.write(b);
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	private byte[] finishDigest() {
		byte[] hash = new byte[digest.getDigestLength()];
		digest.doFinal(0, hash);
		return hash;
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			BigInteger[] sig = signer.splitSignature(finishDigest());
			return encoding.encodeSignature(sig[0], sig[1]);
		} catch (RuntimeException e) {
			throw new SignatureException("unable to create signature: " + e.getMessage(), e);
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		byte[] hash = finishDigest();
		BigInteger[] sig;
		try {
			sig = encoding.decodeSignatureParts(sigBytes);
		} catch (RuntimeException e) {
			throw new SignatureException("error decoding signature bytes.", e);
		}
		return signer.verifySignature(sig[0], sig[1], hash);
	}

	@Override
	@Deprecated
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException("engineSetParameter unsupported");
	}

	@Override
	@Deprecated
	protected Object engineGetParameter(String param) {
		throw new UnsupportedOperationException("engineGetParameter unsupported");
	}
}
