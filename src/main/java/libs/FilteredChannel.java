package libs;

public class FilteredChannel extends CipherBase2
{

    /**
     * Each instance builds its own GMAC and cipher engine stack (Tnepres, DefaultCipherVariant kind 1).
     */
    public FilteredChannel()
    {
        super(new GmacMac(new CipherEngine(new DefaultCipherVariant((byte) 1), null)));
    }
}
