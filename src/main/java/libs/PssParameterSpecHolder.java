/*
 * Sets up PssSpecBase with a new BinaryWriter, the default PSS parameters and false.
 */
package libs;

import java.security.spec.PSSParameterSpec;

public class PssParameterSpecHolder extends PssSpecBase {

	public PssParameterSpecHolder() {
		super(new BinaryWriter(), PSSParameterSpec.DEFAULT, false);
	}


}
