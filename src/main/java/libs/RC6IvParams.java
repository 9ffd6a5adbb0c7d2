/*
 * Differs from its superclass only by reporting the name "RC6 IV".
 */
package libs;

public class RC6IvParams extends TeaParameters {
    @Override
    public final String engineToString() {
        return "RC6 IV";
    }
}
