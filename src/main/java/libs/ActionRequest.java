package libs;

import java.io.OutputStream;
import java.net.URL;

/**
 * A SOAP control request for one UPnP action: POSTed to the service's control URL with a
 * SOAPACTION header. When this app is the device, it is the request that came in, and reply sends
 * the result back on its connection.
 */
public final class ActionRequest extends SoapMessage {

    /** Addresses the action's service and puts the arguments, in order, in the body. */
    public final void prepare(ActionArguments action, ArgumentList arguments) {
        String serviceType = action.node.getChildValue("serviceType");
        URL url;
        try {
            url = new URL(action.node.getChildValue("controlURL"));
        } catch (Exception e) {
            // Left without a host, the request fails when sent and the action reports that.
            WarningLogger.logException(e);
            return;
        }
        method = "POST";
        path = url.getFile().length() == 0 ? "/" : url.getFile();
        uri = url.toString();
        setTarget(url.getPort() < 0 ? url.getDefaultPort() : url.getPort(), url.getHost());
        setHeader("SOAPACTION", "\"" + serviceType + "#" + action.getName() + "\"");
        XmlElement call = new XmlElement("u:" + action.getName());
        call.setNamespace("u", serviceType);
        for (int i = 0; i < arguments.size(); i++) {
            ArgumentNamer argument = (ArgumentNamer) arguments.get(i);
            call.setChildValue(argument.getName(), argument.getValue());
        }
        setBody(ActionResult.createEnvelope(call));
    }

    public final ActionResult send() {
        return new ActionResult(post(port, host));
    }

    /** Sends the result to the control point that made this request. */
    public final void reply(ActionResult result) {
        HttpMessage response = new UpnpResponse((byte) 1);
        response.statusCode = result.statusCode;
        response.setContentType("text/xml; charset=\"utf-8\"");
        response.setContentBytes(true, result.body);
        try {
            OutputStream out = connection.getOutputStream();
            out.write(response.toBytes());
            out.flush();
        } catch (Exception e) {
            WarningLogger.logException(e);
        }
    }
}
