/*
 * Generates SM4 algorithm parameters that hold a fresh random 16-byte IV. A SecureRandom is
 * created on first use if none was supplied. Initialising with any parameter spec is always
 * rejected.
 */
package libs;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

public class Sm4ParametersGenerator extends AlgorithmParametersBase {
	@Override
	public final AlgorithmParameters engineGenerateParameters() {
		// 16 bytes matches SM4's 128-bit block size.
		byte[] iv = new byte[16];
		if (random == null) {
			random = new SecureRandom();
		}
		random.nextBytes(iv);
		try {
			AlgorithmParameters params = createParameters("SM4");
			params.init(new IvParameterSpec(iv));
			return params;
		} catch (Exception e) {
			// Failures from creating or initialising the parameters are passed to
			// DispatchFunction.throwRuntime with their message.
			DispatchFunction.throwRuntime(e.getMessage());
			return null;
		}
	}

	@Override
	public final void engineInit(AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
				"No supported AlgorithmParameterSpec for SM4 parameter generation.");
	}
}
