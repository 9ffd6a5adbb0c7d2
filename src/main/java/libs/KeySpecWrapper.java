package libs;

import java.security.spec.KeySpec;

/**
 * KeySpec that holds a parameter set fixed at construction.
 */
public abstract class KeySpecWrapper implements KeySpec {
	public final ParamSet params;

	public KeySpecWrapper(ParamSet params) {
		this.params = params;
	}
}
