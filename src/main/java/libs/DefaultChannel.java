package libs;

/**
 * A CipherBase2 built around a CbcMac over the DES engine.
 */
public class DefaultChannel extends CipherBase2
{
    public DefaultChannel()
    {
        super(new CbcMac(new TaggedWrapper((byte) 1, false)));
    }
}
