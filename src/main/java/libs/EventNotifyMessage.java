/*
 * Turns one property change into an HTTP NOTIFY request for a UPnP event subscriber. Target, path
 * and SID come from the subscription, and SEQ comes from its counter. The body is an XML
 * propertyset holding one property element, which wraps the named variable and its value.
 */
package libs;

import java.nio.charset.StandardCharsets;

public final class EventNotifyMessage extends HttpMessage {
    public EventNotifyMessage() {
    }

    public final void prepareNotify(Subscription subscription, String propertyName, String propertyValue) {
        String sid = subscription.token;
        // The counter is read as it stands; nothing here advances it.
        long seq = subscription.counter;
        String host = subscription.host;
        String path = subscription.path;
        int port = subscription.port;
        this.method = "NOTIFY";
        this.path = path;
        setTarget(port, host);
        setHeader("NT", "upnp:event");
        setHeader("NTS", "upnp:propchange");
        setHeader("SID", "uuid:" + sid);
        setHeader("SEQ", Long.toString(seq));
        setContentType("text/xml; charset=\"utf-8\"");
        XmlElement propertySet = new XmlElement("propertyset");
        propertySet.setNamespace("e", "urn:schemas-upnp-org:event-1-0");
        XmlElement property = new XmlElement("property");
        // Parent links and child lists are set on both sides of each pair of elements.
        property.parent = propertySet;
        propertySet.children.add(property);
        XmlElement variable = new XmlElement(propertyName);
        variable.value = propertyValue;
        variable.parent = property;
        property.children.add(variable);
        // The XML declaration is put in front by hand, then the whole body is encoded as UTF-8 to
        // match the charset in the content type.
        setContentBytes(true, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + propertySet.toString()).getBytes(StandardCharsets.UTF_8));
    }
}
