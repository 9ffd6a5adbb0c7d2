package libs;

/**
 * A CipherBase2 built around a CbcMac with fixed ProviderOptions.
 */
public class DefaultChannel extends CipherBase2
{
    public DefaultChannel()
    {
        super(new CbcMac(new ProviderOptions((byte) 1, false)));
    }
}
