/*
 * A TeaParameters variant whose engineToString reports the name "Blowfish IV".
 */
package libs;

public class BlowfishIvParameters extends TeaParameters {
    @Override
    public final java.lang.String engineToString() {
        return "Blowfish IV";
    }
}
