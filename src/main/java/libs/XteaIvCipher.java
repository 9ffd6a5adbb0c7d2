package libs;

/**
 * Only the display name is defined here. Everything else is inherited from CipherSpecBase.
 */
public class XteaIvCipher extends CipherSpecBase
{
    @Override
    public final java.lang.String engineToString() {
        return "XTEA IV";
    }
}
