/*
 * Key spec base that holds EC domain parameters for its subclasses.
 */
package libs;

import java.security.spec.KeySpec;

public abstract class KeySpecWrapper implements KeySpec {
	public final EcDomainSpec params;

	public KeySpecWrapper(EcDomainSpec params) {
		this.params = params;
	}
}
