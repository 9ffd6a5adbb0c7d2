package libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base of the JCE MAC services: runs a Digest4 MAC engine, keyed from the raw bytes of the key and
 * the IV of an IvParameterSpec when one is given.
 */
public class CipherBase2 extends MacSpi {
	public final Digest4 macEngine;

	public CipherBase2(Digest4 macEngine) {
		this.macEngine = macEngine;
	}

	@Override
	protected int engineGetMacLength() {
		return macEngine.getDigestSize();
	}

	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (key == null) {
			throw new InvalidKeyException("key is null");
		}
		byte[] encoded = key.getEncoded();
		if (encoded == null) {
			throw new InvalidKeyException("key has no encoding");
		}
		Marker3 param = new AesKey(encoded);
		if (params instanceof IvParameterSpec) {
			param = new PrefixedByteSource(param, ((IvParameterSpec) params).getIV());
		} else if (params != null) {
			throw new InvalidAlgorithmParameterException("unknown parameter type: " + params.getClass().getName());
		}
		try {
			macEngine.init(param);
		} catch (IllegalArgumentException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage(), e);
		}
	}

	@Override
	protected void engineUpdate(byte input) {
		macEngine.updateByte(input);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len) {
		macEngine.update(input, offset, len);
	}

	@Override
	protected byte[] engineDoFinal() {
		byte[] out = new byte[engineGetMacLength()];
		macEngine.doFinal(out);
		return out;
	}

	@Override
	protected void engineReset() {
		macEngine.reset();
	}
}
