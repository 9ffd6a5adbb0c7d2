/*
 * TeaParameters subclass whose only override makes engineToString report "Skipjack IV".
 */
package libs;

public class SkipjackIvParams
        extends TeaParameters {
    @Override
    public final String engineToString() {
        return "Skipjack IV";
    }
}
