/*
 * Rejects a null spec class before handing the lookup to the subclass's getParameterSpec, so
 * subclasses never have to check for null themselves.
 */
package libs;

import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public abstract class AbstractParametersSpi extends AlgorithmParametersSpi {
    public abstract AlgorithmParameterSpec getParameterSpec(Class cls) throws InvalidParameterSpecException;

    @Override
    public final AlgorithmParameterSpec engineGetParameterSpec(Class cls) throws InvalidParameterSpecException {
        if (cls != null) {
            return getParameterSpec(cls);
        }
        // A null class is reported through throwNullPointer with a message that names
        // getParameterSpec, the public method callers use.
        LongReducer.throwNullPointer("argument to getParameterSpec must not be null");
        return null;
    }
}
