/*
 * Base for algorithm parameter generators; each instance owns its own CryptoHelper.
 */
package libs;

import java.security.AlgorithmParameterGeneratorSpi;

public abstract class ParamGeneratorBase extends AlgorithmParameterGeneratorSpi {

    public final CryptoHelper state = new CryptoHelper();

}
