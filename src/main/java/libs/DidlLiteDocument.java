/*
 * XML root element named DIDL-Lite that declares the DIDL-Lite, Dublin Core and UPnP metadata
 * namespaces.
 */
package libs;

public final class DidlLiteDocument extends XmlElement {
	public DidlLiteDocument() {
		name = "DIDL-Lite";
		setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
		setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
		setAttribute("xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
	}
}
