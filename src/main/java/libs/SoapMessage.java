/*
 * HTTP message carrying a SOAP XML envelope, always with a text/xml utf-8 content type. Copying
 * from another SoapMessage shares its envelope element instead of creating a new one. getBody
 * returns the envelope child whose name ends with Body, or null when there is no envelope. setBody
 * writes the given element after an XML declaration as the content bytes, without changing the
 * body field.
 */
package libs;

public class SoapMessage extends HttpMessage {
    public XmlElement body;

    public SoapMessage() {
        this.body = ThreadUtils.createElement();
        setContentType("text/xml; charset=\"utf-8\"");
    }

    public SoapMessage(HttpMessage httpMessage) {
        super(httpMessage);
        this.body = ThreadUtils.createElement();
        setContentType("text/xml; charset=\"utf-8\"");
    }

    public SoapMessage(SoapMessage soapMessage) {
        super(soapMessage);
        this.body = soapMessage.body;
        setContentType("text/xml; charset=\"utf-8\"");
    }

    public final XmlElement getBody() {
        XmlElement xmlElement = this.body;
        if (xmlElement == null) {
            return null;
        }
        return xmlElement.findChildBySuffix("Body");
    }

    public final void setBody(XmlElement xmlElement) {
        setContentBytes(true, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xmlElement.toString()).getBytes());
    }
}
