package libs;

/**
 * Only the display name is defined here. Everything else is inherited from TeaParameters.
 */
public class XteaIvCipher extends TeaParameters
{
    @Override
    public final java.lang.String engineToString() {
        return "XTEA IV";
    }
}
