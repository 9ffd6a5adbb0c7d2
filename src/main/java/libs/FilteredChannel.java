package libs;

public class FilteredChannel extends CipherBase2
{

    /**
     * Each instance builds its own GMAC and cipher engine stack.
     */
    public FilteredChannel()
    {
        super(new GmacMac(new CipherEngine(new BlockCipherCore((byte) 1), null)));
    }
}
