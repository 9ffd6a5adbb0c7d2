package libs;

import java.io.ByteArrayInputStream;

/**
 * The SOAP answer to a UPnP action: as a control point, the device's reply (status, envelope, out
 * arguments or UPnPError); as the device, the reply this app sends (fillFrom, setError).
 */
public final class ActionResult {
    public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public int statusCode;
    public byte[] body = new byte[0];
    public XmlElement envelope;

    public ActionResult() {
    }

    public ActionResult(HttpMessage response) {
        this.statusCode = response.statusCode;
        this.body = response.content;
        try {
            this.envelope = UpnpDevice.parseXml(new ByteArrayInputStream(body));
        } catch (Exception e) {
            this.envelope = null;
        }
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** The first element inside the envelope's Body: the action's response or a Fault. */
    public final XmlElement getResponseElement() {
        XmlElement soapBody = envelope == null ? null : envelope.findChildBySuffix("Body");
        return soapBody == null || !soapBody.hasChildren() ? null : soapBody.getChild(0);
    }

    /** The response's arguments, each as an ArgumentNamer holding its name and value. */
    public final ArgumentList getOutArguments() {
        ArgumentList list = new ArgumentList();
        XmlElement response = getResponseElement();
        int size = response == null ? 0 : response.children.size();
        for (int i = 0; i < size; i++) {
            XmlElement child = response.getChild(i);
            ArgumentNamer argument = new ArgumentNamer();
            argument.node.setChildValue("name", child.name.substring(child.name.indexOf(':') + 1));
            argument.setValue(child.value);
            list.add(argument);
        }
        return list;
    }

    /** The UPnPError of a fault (errorCode, errorDescription), else the HTTP status. */
    public final CharSource getStatus() {
        XmlElement error = findByName(getResponseElement(), "UPnPError");
        if (error != null) {
            int code = AppUtils4.parseIntOr(statusCode, error.getChildValue("errorCode"));
            String text = error.getChildValue("errorDescription");
            return new CharSource(code, StringUtils2.isEmpty(text) ? CharSource.describe(code) : text);
        }
        String text = CharSource.describe(statusCode);
        return new CharSource(statusCode, text.length() > 0 ? text : "HTTP " + statusCode);
    }

    private static XmlElement findByName(XmlElement element, String name) {
        if (element == null) {
            return null;
        }
        if (element.name.endsWith(name)) {
            return element;
        }
        for (int i = 0; i < element.children.size(); i++) {
            XmlElement found = findByName(element.getChild(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Makes this the successful reply to the action: its out arguments in an ...Response. */
    public final void fillFrom(ActionArguments action) {
        XmlElement response = new XmlElement("u:" + action.getName() + "Response");
        response.setNamespace("u", action.node.getChildValue("serviceType"));
        ArgumentList arguments = action.getArguments();
        for (int i = 0; i < arguments.size(); i++) {
            ArgumentNamer argument = (ArgumentNamer) arguments.get(i);
            String direction = argument.node.getChildValue("direction");
            if (direction == null || !direction.equalsIgnoreCase("in")) {
                response.setChildValue(argument.getName(), argument.getValue());
            }
        }
        statusCode = 200;
        setBody(response);
    }

    /** Makes this a SOAP fault carrying a UPnPError with the code and description. */
    public final void setError(int code, String description) {
        XmlElement fault = new XmlElement("s:Fault");
        fault.setChildValue("faultcode", "s:Client");
        fault.setChildValue("faultstring", "UPnPError");
        XmlElement detail = new XmlElement("detail");
        XmlElement error = new XmlElement("UPnPError");
        error.setAttribute("xmlns", "urn:schemas-upnp-org:control-1-0");
        error.setChildValue("errorCode", Integer.toString(code));
        error.setChildValue("errorDescription", description);
        add(detail, error);
        add(fault, detail);
        statusCode = 500;
        setBody(fault);
    }

    /** Wraps the element in an Envelope and Body, as the body of this reply. */
    public final void setBody(XmlElement content) {
        envelope = createEnvelope(content);
        body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + envelope.toString()).getBytes();
    }

    public static XmlElement createEnvelope(XmlElement content) {
        XmlElement envelope = new XmlElement("s:Envelope");
        envelope.setNamespace("s", ENVELOPE_NS);
        envelope.setAttribute("s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        XmlElement soapBody = new XmlElement("s:Body");
        add(soapBody, content);
        add(envelope, soapBody);
        return envelope;
    }

    public static void add(XmlElement parent, XmlElement child) {
        child.parent = parent;
        parent.children.add(child);
    }
}
