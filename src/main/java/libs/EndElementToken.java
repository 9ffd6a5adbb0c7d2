/*
 * HeaderRecord for the XML end-element chunk type, with version set to 24.
 */
package libs;

public final class EndElementToken extends HeaderRecord
{
    public EndElementToken()
    {
        super(ResChunkType.XmlEndElement);
        version = 24;
    }
}
