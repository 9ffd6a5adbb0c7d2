/*
 * Parameter spec that only overrides engineToString to return a fixed name.
 */
package libs;

public class ThreefishIvSpec extends TeaParameters
{
    @Override
    public final java.lang.String engineToString()
    {
        return "Threefish-256 IV";
    }
}
