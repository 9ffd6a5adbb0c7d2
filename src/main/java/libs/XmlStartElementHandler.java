/*
 * Header record fixed to the XmlStartElement chunk type, with no other behavior.
 */
package libs;

public final class XmlStartElementHandler extends HeaderRecord {

    public XmlStartElementHandler() {
        super(ResChunkType.XmlStartElement);
    }

}
