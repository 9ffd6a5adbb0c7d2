/*
 * Filter base that passes its flag to BaseFilter and keeps one fixed parameter holder for
 * subclasses.
 */
package libs;

public abstract class AbstractParamWrapper extends BaseFilter {

    public final KeyParametersHolder params;

    public AbstractParamWrapper(boolean z, KeyParametersHolder keyParametersHolder) {
        super(z);
        params = keyParametersHolder;
    }

}
