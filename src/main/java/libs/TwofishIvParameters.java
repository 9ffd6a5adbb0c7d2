/*
 * A TeaParameters variant whose only change is reporting "Twofish IV" from engineToString.
 */
package libs;

public class TwofishIvParameters
        extends TeaParameters {

    @Override
    public final String engineToString() {
        return "Twofish IV";
    }
}
