/*
 * Parameter type that differs from its base only by its fixed label.
 */
package libs;

public class Shacal2IvSpec extends TeaParameters {

    @Override
    public final java.lang.String engineToString() {
        return "Shacal2 IV";
    }
}
