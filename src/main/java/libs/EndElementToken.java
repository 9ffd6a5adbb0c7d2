package libs;

public final class EndElementToken extends BaseToken
{
    public EndElementToken()
    {
        super(ResChunkType.XmlEndElement);
        // Replaces whatever length the base constructor set with a fixed 24.
        length = 24;
    }
}
