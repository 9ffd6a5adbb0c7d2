package libs;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the JCE block cipher services. It runs a block engine (or one a Provider2 makes) in
 * ECB, CBC, CTR or GCM mode, with PKCS#7 or no padding; a GCM CipherEngine or a ready
 * BlockCipher2 is run as it is. With a PBE scheme the key and IV are derived from a PBEKey:
 * scheme 0 is PKCS#5 v1, 1 is PKCS#5 v2 (PBKDF2) and 2 is PKCS#12; the digest id picks the hash
 * (0 MD5, 1 SHA-1, 4 SHA-256, 5 MD2, 7 SHA-224, 8 SHA-384, 9 SHA-512).
 */
public class BaseCipher extends CipherSpi {
	public final StreamCipher baseEngine;
	public final CipherEngine aeadEngine;
	public final BlockCipher2 fixedCipher;
	public int ivLength;
	public int scheme = -1;
	public int digest;
	public int keySizeInBits;
	public BlockCipher2 cipher;
	public boolean padded = true;
	/** The mode set by engineSetMode; null runs the engine as it is given. */
	public String modeName;
	public byte[] iv;
	public Key key;
	public int gcmTagBits = 128;

	public BaseCipher(StreamCipher engine) {
		this(engine, null, null, 0);
	}

	public BaseCipher(Provider2 provider) {
		this(provider.get());
	}

	public BaseCipher(StreamCipher engine, int ivLength) {
		this(engine, null, null, ivLength / 8);
	}

	public BaseCipher(StreamCipher engine, int scheme, int digest, int keySizeInBits, int ivLength) {
		this(engine, null, null, ivLength);
		this.scheme = scheme;
		this.digest = digest;
		this.keySizeInBits = keySizeInBits;
	}

	public BaseCipher(CipherEngine engine) {
		this(null, engine, null, 12);
		modeName = "GCM";
		padded = false;
	}

	public BaseCipher(BlockCipher2 cipher, int ivLength) {
		this(null, null, cipher, ivLength / 8);
		padded = cipher.requiresPadding();
	}

	private BaseCipher(StreamCipher engine, CipherEngine aead, BlockCipher2 fixed, int ivLength) {
		this.baseEngine = engine;
		this.aeadEngine = aead;
		this.fixedCipher = fixed;
		this.ivLength = ivLength;
	}

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (baseEngine == null) {
			throw new NoSuchAlgorithmException("can't support mode " + mode);
		}
		String m = mode.toUpperCase(Locale.ROOT);
		int blockSize = baseEngine.getBlockSize();
		if (m.equals("ECB") || m.equals("NONE")) {
			ivLength = 0;
		} else if (m.equals("CBC") || m.equals("CTR") || m.equals("SIC")) {
			ivLength = blockSize;
		} else if (m.equals("GCM") && blockSize == 16) {
			ivLength = 12;
			padded = false;
		} else {
			throw new NoSuchAlgorithmException("can't support mode " + mode);
		}
		modeName = m.equals("SIC") ? "CTR" : m;
		if (m.equals("CTR") || m.equals("SIC")) {
			padded = false;
		}
	}

	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		String p = padding.toUpperCase(Locale.ROOT);
		if (p.equals("NOPADDING")) {
			padded = false;
		} else if (p.equals("PKCS5PADDING") || p.equals("PKCS7PADDING")) {
			if (aeadEngine != null || "GCM".equals(modeName) || "CTR".equals(modeName)) {
				throw new NoSuchPaddingException("padding not supported in " + modeName + " mode");
			}
			padded = true;
		} else {
			throw new NoSuchPaddingException("Padding " + padding + " unknown.");
		}
	}

	@Override
	protected int engineGetBlockSize() {
		if (baseEngine != null) {
			return baseEngine.getBlockSize();
		}
		return fixedCipher != null ? fixedCipher.getUnderlyingCipher().getBlockSize() : 16;
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		return cipher.getOutputSize(inputLen);
	}

	@Override
	protected byte[] engineGetIV() {
		return iv == null ? null : iv.clone();
	}

	@Override
	protected int engineGetKeySize(Key key) {
		return key.getEncoded().length * 8;
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		if (iv == null) {
			return null;
		}
		try {
			String name = aeadEngine != null || "GCM".equals(modeName) ? "GCM" : algorithmName();
			AlgorithmParameters params = AlgorithmParameters.getInstance(name);
			params.init(name.equals("GCM") ? new GCMParameterSpec(gcmTagBits, iv) : new IvParameterSpec(iv));
			return params;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private String algorithmName() {
		String name = baseEngine != null ? baseEngine.getAlgorithmName()
				: fixedCipher.getUnderlyingCipher().getAlgorithmName();
		int slash = name.indexOf('/');
		return slash < 0 ? name : name.substring(0, slash);
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				spec = params.getParameterSpec(IvParameterSpec.class);
			} catch (GeneralSecurityException e) {
				try {
					spec = params.getParameterSpec(PBEParameterSpec.class);
				} catch (GeneralSecurityException e2) {
					try {
						spec = params.getParameterSpec(GCMParameterSpec.class);
					} catch (GeneralSecurityException e3) {
						throw new InvalidAlgorithmParameterException("can't handle parameter " + params);
					}
				}
			}
		}
		engineInit(opmode, key, spec, random);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (key == null) {
			throw new InvalidKeyException("key is null");
		}
		boolean forEncryption = opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE;
		this.key = key;
		this.iv = null;
		byte[] keyBytes;
		if (scheme >= 0 && key instanceof PBEKey) {
			PBEKey pbeKey = (PBEKey) key;
			byte[] salt = pbeKey.getSalt();
			int iterations = pbeKey.getIterationCount();
			if (params instanceof PBEParameterSpec) {
				salt = ((PBEParameterSpec) params).getSalt();
				iterations = ((PBEParameterSpec) params).getIterationCount();
			}
			if (salt == null) {
				throw new InvalidAlgorithmParameterException("PBEKey requires parameters to specify salt");
			}
			byte[][] derived = derivePbe(pbeKey.getPassword(), salt, iterations);
			keyBytes = derived[0];
			if (ivLength > 0) {
				iv = derived[1];
			}
		} else {
			keyBytes = key.getEncoded();
			if (keyBytes == null) {
				throw new InvalidKeyException("key has no encoding");
			}
			if (params instanceof IvParameterSpec) {
				iv = ((IvParameterSpec) params).getIV();
			} else if (params instanceof GCMParameterSpec) {
				iv = ((GCMParameterSpec) params).getIV();
				gcmTagBits = ((GCMParameterSpec) params).getTLen();
			} else if (params != null && !(params instanceof PBEParameterSpec)) {
				throw new InvalidAlgorithmParameterException("unknown parameter type: " + params.getClass().getName());
			}
		}
		if (iv == null && ivLength > 0) {
			if (!forEncryption) {
				throw new InvalidAlgorithmParameterException("no IV set when one expected");
			}
			iv = new byte[ivLength];
			(random != null ? random : new SecureRandom()).nextBytes(iv);
		}
		Marker3 param = new AesKey(keyBytes);
		boolean gcm = aeadEngine != null || "GCM".equals(modeName);
		if (gcm) {
			param = new GcmParameters((AesKey) param, gcmTagBits, iv, null);
		} else if (iv != null && ivLength > 0) {
			param = new PrefixedByteSource(param, iv);
		}
		cipher = makeCipher(gcm);
		try {
			cipher.init(forEncryption, param);
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	private BlockCipher2 makeCipher(boolean gcm) {
		if (fixedCipher != null) {
			return fixedCipher;
		}
		if (gcm) {
			return new AeadCipher(aeadEngine != null ? aeadEngine : new CipherEngine(baseEngine, null));
		}
		StreamCipher engine = baseEngine;
		if ("CBC".equals(modeName)) {
			engine = new ChainedBlocks(baseEngine, false);
		} else if ("CTR".equals(modeName)) {
			engine = new ChainedBlocks(baseEngine, true);
		}
		return new PaddedCipher(engine, padded);
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		int length = cipher.getUpdateOutputSize(inputLen);
		byte[] out = new byte[length];
		int written = cipher.processBytes(inputOffset, inputLen, 0, input, out);
		return written == length ? out : java.util.Arrays.copyOf(out, written);
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
		if (outputOffset + cipher.getUpdateOutputSize(inputLen) > output.length) {
			throw new ShortBufferException("output buffer too short for input.");
		}
		return cipher.processBytes(inputOffset, inputLen, outputOffset, input, output);
	}

	@Override
	protected void engineUpdateAAD(byte[] input, int offset, int len) {
		cipher.processAAD(offset, len, input);
	}

	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
		byte[] out = new byte[cipher.getOutputSize(inputLen)];
		int written = 0;
		if (inputLen != 0) {
			written = cipher.processBytes(inputOffset, inputLen, 0, input, out);
		}
		written += finish(out, written);
		return written == out.length ? out : java.util.Arrays.copyOf(out, written);
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (outputOffset + cipher.getOutputSize(inputLen) > output.length) {
			throw new ShortBufferException("output buffer too short for input.");
		}
		int written = 0;
		if (inputLen != 0) {
			written = cipher.processBytes(inputOffset, inputLen, outputOffset, input, output);
		}
		return written + finish(output, outputOffset + written);
	}

	private int finish(byte[] out, int offset) throws IllegalBlockSizeException, BadPaddingException {
		try {
			return cipher.doFinal(offset, out);
		} catch (IllegalStateException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		}
	}

	private byte[][] derivePbe(char[] password, byte[] salt, int iterations) throws InvalidKeyException {
		int keyLength = keySizeInBits / 8;
		try {
			String hash = hashName(digest);
			byte[] keyBytes;
			byte[] ivBytes = new byte[ivLength];
			if (scheme == 2) {
				byte[] pwd = new byte[(password.length + 1) * 2];
				for (int i = 0; i < password.length; i++) {
					pwd[i * 2] = (byte) (password[i] >>> 8);
					pwd[i * 2 + 1] = (byte) password[i];
				}
				keyBytes = pkcs12(hash, 1, pwd, salt, iterations, keyLength);
				if (ivLength > 0) {
					ivBytes = pkcs12(hash, 2, pwd, salt, iterations, ivLength);
				}
			} else {
				byte[] pwd = new byte[password.length];
				for (int i = 0; i < password.length; i++) {
					pwd[i] = (byte) password[i];
				}
				byte[] dk;
				if (scheme == 0) {
					MessageDigest md = MessageDigest.getInstance(hash);
					md.update(pwd);
					md.update(salt);
					dk = md.digest();
					for (int i = 1; i < iterations; i++) {
						dk = md.digest(dk);
					}
					if (keyLength + ivLength > dk.length) {
						throw new InvalidKeyException("can't generate a derived key " + (keyLength + ivLength) + " bytes long.");
					}
				} else {
					dk = pbkdf2(hash, scheme == 5 ? new String(password).getBytes(StandardCharsets.UTF_8) : pwd, salt, iterations, keyLength + ivLength);
				}
				keyBytes = java.util.Arrays.copyOf(dk, keyLength);
				System.arraycopy(dk, keyLength, ivBytes, 0, ivLength);
			}
			return new byte[][] { keyBytes, ivBytes };
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidKeyException("PBE digest not available: " + e.getMessage(), e);
		}
	}

	private static String hashName(int digest) throws NoSuchAlgorithmException {
		switch (digest) {
			case 0:
				return "MD5";
			case 1:
				return "SHA-1";
			case 4:
				return "SHA-256";
			case 5:
				return "MD2";
			case 7:
				return "SHA-224";
			case 8:
				return "SHA-384";
			case 9:
				return "SHA-512";
			default:
				throw new NoSuchAlgorithmException("unknown PBE digest " + digest);
		}
	}

	/** PBKDF2 with the HMAC of the hash (RFC 8018). */
	private static byte[] pbkdf2(String hash, byte[] password, byte[] salt, int iterations, int length) throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance("Hmac" + hash.replace("-", ""));
		mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, mac.getAlgorithm()));
		int hLen = mac.getMacLength();
		byte[] out = new byte[length];
		for (int block = 1, off = 0; off < length; block++, off += hLen) {
			mac.update(salt);
			mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] u = mac.doFinal();
			byte[] t = u.clone();
			for (int i = 1; i < iterations; i++) {
				u = mac.doFinal(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			System.arraycopy(t, 0, out, off, Math.min(hLen, length - off));
		}
		return out;
	}

	/** The PKCS#12 key derivation (RFC 7292, appendix B.2) for one purpose id. */
	private static byte[] pkcs12(String hash, int id, byte[] password, byte[] salt, int iterations, int length) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(hash);
		int u = md.getDigestLength();
		int v = u > 32 ? 128 : 64;
		byte[] d = new byte[v];
		java.util.Arrays.fill(d, (byte) id);
		byte[] s = fill(salt, v);
		byte[] p = fill(password, v);
		byte[] i = new byte[s.length + p.length];
		System.arraycopy(s, 0, i, 0, s.length);
		System.arraycopy(p, 0, i, s.length, p.length);
		byte[] out = new byte[length];
		byte[] b = new byte[v];
		for (int off = 0; off < length; off += u) {
			md.update(d);
			byte[] a = md.digest(i);
			for (int k = 1; k < iterations; k++) {
				a = md.digest(a);
			}
			System.arraycopy(a, 0, out, off, Math.min(u, length - off));
			for (int k = 0; k < v; k++) {
				b[k] = a[k % u];
			}
			for (int j = 0; j < i.length; j += v) {
				int carry = 1;
				for (int k = v - 1; k >= 0; k--) {
					carry += (i[j + k] & 0xff) + (b[k] & 0xff);
					i[j + k] = (byte) carry;
					carry >>>= 8;
				}
			}
		}
		return out;
	}

	private static byte[] fill(byte[] data, int v) {
		if (data.length == 0) {
			return data;
		}
		byte[] out = new byte[v * ((data.length + v - 1) / v)];
		for (int k = 0; k < out.length; k++) {
			out[k] = data[k % data.length];
		}
		return out;
	}

	/**
	 * CBC (feedback of the last ciphertext block) or CTR (encrypted counter xored in) over an engine.
	 */
	static final class ChainedBlocks implements StreamCipher {
		final StreamCipher engine;
		final boolean counterMode;
		final int blockSize;
		byte[] iv;
		final byte[] chain;
		final byte[] work;
		boolean encrypting;

		ChainedBlocks(StreamCipher engine, boolean counterMode) {
			this.engine = engine;
			this.counterMode = counterMode;
			this.blockSize = engine.getBlockSize();
			this.chain = new byte[blockSize];
			this.work = new byte[blockSize];
		}

		@Override
		public void init(boolean forEncryption, Marker3 params) {
			encrypting = forEncryption;
			Marker3 key = params;
			if (params instanceof PrefixedByteSource) {
				PrefixedByteSource p = (PrefixedByteSource) params;
				if (p.data.length != blockSize) {
					throw new IllegalArgumentException("initialisation vector must be the same length as block size");
				}
				iv = p.data.clone();
				key = p.source;
			} else if (iv == null) {
				iv = new byte[blockSize];
			}
			engine.init(counterMode || forEncryption, key);
			reset();
		}

		@Override
		public String getAlgorithmName() {
			return engine.getAlgorithmName() + (counterMode ? "/CTR" : "/CBC");
		}

		@Override
		public int getBlockSize() {
			return blockSize;
		}

		@Override
		public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
			if (counterMode) {
				engine.processBlock(0, 0, chain, work);
				for (int k = 0; k < blockSize; k++) {
					out[outOff + k] = (byte) (in[inOff + k] ^ work[k]);
				}
				for (int k = blockSize - 1; k >= 0 && ++chain[k] == 0; k--) {
				}
			} else if (encrypting) {
				for (int k = 0; k < blockSize; k++) {
					work[k] = (byte) (in[inOff + k] ^ chain[k]);
				}
				engine.processBlock(0, outOff, work, out);
				System.arraycopy(out, outOff, chain, 0, blockSize);
			} else {
				System.arraycopy(in, inOff, work, 0, blockSize);
				engine.processBlock(inOff, outOff, in, out);
				for (int k = 0; k < blockSize; k++) {
					out[outOff + k] ^= chain[k];
				}
				System.arraycopy(work, 0, chain, 0, blockSize);
			}
			return blockSize;
		}

		@Override
		public void reset() {
			System.arraycopy(iv, 0, chain, 0, blockSize);
			engine.reset();
		}
	}

	/**
	 * Buffers input into whole blocks; with padding, encryption adds PKCS#7 padding and
	 * decryption holds back the last block to strip it.
	 */
	static final class PaddedCipher implements BlockCipher2 {
		final StreamCipher engine;
		final boolean padded;
		final byte[] buf;
		int bufOff;
		boolean encrypting;

		PaddedCipher(StreamCipher engine, boolean padded) {
			this.engine = engine;
			this.padded = padded;
			this.buf = new byte[engine.getBlockSize()];
		}

		@Override
		public void init(boolean forEncryption, Marker3 params) {
			encrypting = forEncryption;
			bufOff = 0;
			engine.init(forEncryption, params);
		}

		@Override
		public String getAlgorithmName() {
			return engine.getAlgorithmName();
		}

		@Override
		public StreamCipher getUnderlyingCipher() {
			return engine;
		}

		@Override
		public boolean requiresPadding() {
			return padded;
		}

		@Override
		public int getUpdateOutputSize(int length) {
			int total = length + bufOff;
			int rest = total % buf.length;
			if (padded && !encrypting && rest == 0) {
				return Math.max(0, total - buf.length);
			}
			return total - rest;
		}

		@Override
		public int getOutputSize(int length) {
			int total = length + bufOff;
			if (padded && encrypting) {
				return total - total % buf.length + buf.length;
			}
			return total;
		}

		@Override
		public void processAAD(int offset, int length, byte[] input) {
			throw new UnsupportedOperationException("AAD is not supported in the current mode.");
		}

		@Override
		public int processBytes(int inOff, int len, int outOff, byte[] in, byte[] out) {
			int written = 0;
			for (int k = 0; k < len; k++) {
				if (bufOff == buf.length) {
					written += engine.processBlock(0, outOff + written, buf, out);
					bufOff = 0;
				}
				buf[bufOff++] = in[inOff + k];
			}
			boolean holdBack = padded && !encrypting;
			if (bufOff == buf.length && !holdBack) {
				written += engine.processBlock(0, outOff + written, buf, out);
				bufOff = 0;
			}
			return written;
		}

		@Override
		public int doFinal(int outOff, byte[] out) throws BadPaddingException {
			try {
				if (padded && encrypting) {
					if (bufOff == buf.length) {
						engine.processBlock(0, outOff, buf, out);
						outOff += buf.length;
						bufOff = 0;
						int pad = buf.length;
						java.util.Arrays.fill(buf, (byte) pad);
						return engine.processBlock(0, outOff, buf, out) + buf.length;
					}
					byte pad = (byte) (buf.length - bufOff);
					java.util.Arrays.fill(buf, bufOff, buf.length, pad);
					return engine.processBlock(0, outOff, buf, out);
				}
				if (bufOff % buf.length != 0 && !(engine instanceof ChainedBlocks && ((ChainedBlocks) engine).counterMode)) {
					throw new IllegalStateException("data not block size aligned");
				}
				if (padded) {
					if (bufOff != buf.length) {
						throw new IllegalStateException("last block incomplete in decryption");
					}
					byte[] last = new byte[buf.length];
					engine.processBlock(0, 0, buf, last);
					int pad = last[buf.length - 1] & 0xff;
					if (pad < 1 || pad > buf.length) {
						throw new BadPaddingException("pad block corrupted");
					}
					for (int k = buf.length - pad; k < buf.length; k++) {
						if ((last[k] & 0xff) != pad) {
							throw new BadPaddingException("pad block corrupted");
						}
					}
					System.arraycopy(last, 0, out, outOff, buf.length - pad);
					return buf.length - pad;
				}
				if (bufOff == 0) {
					return 0;
				}
				byte[] block = new byte[buf.length];
				engine.processBlock(0, 0, buf, block);
				System.arraycopy(block, 0, out, outOff, bufOff);
				return bufOff;
			} finally {
				bufOff = 0;
				engine.reset();
			}
		}
	}

	/**
	 * Runs a GCM CipherEngine as a BlockCipher2.
	 */
	static final class AeadCipher implements BlockCipher2 {
		final CipherEngine engine;

		AeadCipher(CipherEngine engine) {
			this.engine = engine;
		}

		@Override
		public void init(boolean forEncryption, Marker3 params) {
			engine.init(forEncryption, params);
		}

		@Override
		public String getAlgorithmName() {
			return engine.getAlgorithmName();
		}

		@Override
		public StreamCipher getUnderlyingCipher() {
			return engine.cipher;
		}

		@Override
		public boolean requiresPadding() {
			return false;
		}

		@Override
		public int getUpdateOutputSize(int length) {
			return engine.getOutputSize(length);
		}

		@Override
		public int getOutputSize(int length) {
			return engine.getOutputSize(length);
		}

		@Override
		public void processAAD(int offset, int length, byte[] input) {
			engine.processAadBytes(offset, length, input);
		}

		@Override
		public int processBytes(int inOff, int len, int outOff, byte[] in, byte[] out) {
			return engine.processBytes(inOff, len, outOff, in, out);
		}

		@Override
		public int doFinal(int outOff, byte[] out) throws BadPaddingException {
			try {
				return engine.doFinal(outOff, out);
			} catch (WrappedIoException2 e) {
				throw new javax.crypto.AEADBadTagException(e.getMessage());
			}
		}
	}
}
