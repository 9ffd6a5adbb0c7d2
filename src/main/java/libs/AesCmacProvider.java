package libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.MacSpi;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The bundled security provider "SC": it serves AES-CMAC (RFC 4493) as Mac "AESCMAC", and holds
 * the Diffie-Hellman parameters set for each key size.
 */
public final class AesCmacProvider extends Provider {
	public static final SpecTable specTable = new SpecTable();
	/** The configuration its EC key factories read: the implicitly-CA domain parameters (none set). */
	public static final ProviderConfig CONFIGURATION = new ProviderConfig();

	/** Diffie-Hellman parameters by key size in bits; sizes with none set give null. */
	public static final class SpecTable {
		public final HashMap<Integer, DHParameterSpec> specs = new HashMap<>();

		public synchronized DHParameterSpec lookupSpec(int keySize) {
			return specs.get(keySize);
		}

		public synchronized void setSpec(DHParameterSpec spec) {
			specs.put(spec.getP().bitLength(), spec);
		}
	}

	public AesCmacProvider() {
		super("SC", 1.0, "SC security provider (AES-CMAC)");
		put("Mac.AESCMAC", AesCmac.class.getName());
		put("Alg.Alias.Mac.AES-CMAC", "AESCMAC");
	}

	/**
	 * AES-CMAC over the platform's AES block cipher.
	 */
	public static final class AesCmac extends MacSpi {
		private Cipher aes;
		private final byte[] k1 = new byte[16];
		private final byte[] k2 = new byte[16];
		private final byte[] chain = new byte[16];
		private final byte[] buffer = new byte[16];
		private int bufOff;

		@Override
		protected int engineGetMacLength() {
			return 16;
		}

		@Override
		protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
			if (params != null) {
				throw new InvalidAlgorithmParameterException("AESCMAC takes no parameters");
			}
			byte[] raw = key.getEncoded();
			if (raw == null || (raw.length != 16 && raw.length != 24 && raw.length != 32)) {
				throw new InvalidKeyException("AES key of 16, 24 or 32 bytes required");
			}
			try {
				aes = Cipher.getInstance("AES/ECB/NoPadding");
				aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
				byte[] l = aes.doFinal(new byte[16]);
				doubleBlock(l, k1);
				doubleBlock(k1, k2);
			} catch (java.security.GeneralSecurityException e) {
				throw new InvalidKeyException(e.getMessage(), e);
			}
			engineReset();
		}

		/** out = in * x in GF(2^128): shift left one bit, xor 0x87 into the last byte on carry. */
		private static void doubleBlock(byte[] in, byte[] out) {
			int carry = 0;
			for (int i = 15; i >= 0; i--) {
				int b = in[i] & 0xff;
				out[i] = (byte) ((b << 1) | carry);
				carry = b >>> 7;
			}
			if (carry != 0) {
				out[15] ^= (byte) 0x87;
			}
		}

		private void encryptChain(byte[] block) {
			for (int i = 0; i < 16; i++) {
				chain[i] ^= block[i];
			}
			try {
				aes.update(chain, 0, 16, chain, 0);
			} catch (javax.crypto.ShortBufferException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected void engineUpdate(byte input) {
			if (bufOff == 16) {
				encryptChain(buffer);
				bufOff = 0;
			}
			buffer[bufOff++] = input;
		}

		@Override
		protected void engineUpdate(byte[] input, int offset, int len) {
			for (int i = 0; i < len; i++) {
				engineUpdate(input[offset + i]);
			}
		}

		@Override
		protected byte[] engineDoFinal() {
			byte[] last = new byte[16];
			if (bufOff == 16) {
				for (int i = 0; i < 16; i++) {
					last[i] = (byte) (buffer[i] ^ k1[i]);
				}
			} else {
				System.arraycopy(buffer, 0, last, 0, bufOff);
				last[bufOff] = (byte) 0x80;
				for (int i = 0; i < 16; i++) {
					last[i] ^= k2[i];
				}
			}
			encryptChain(last);
			byte[] mac = chain.clone();
			engineReset();
			return mac;
		}

		@Override
		protected void engineReset() {
			java.util.Arrays.fill(chain, (byte) 0);
			java.util.Arrays.fill(buffer, (byte) 0);
			bufOff = 0;
		}
	}
}
