package libs;

import java.util.HashMap;

/**
 * One ContentDirectory Browse answer of the DLNA server: the browsed object id (attribute "id"),
 * the childCount the handler writes, and the DIDL-Lite document of the containers and items
 * found. A child's id is the browsed id, '$', and its position.
 */
public final class BrowseNode {
    public final HashMap attributes = new HashMap();
    public final XmlElement didl = new XmlElement("DIDL-Lite");

    public BrowseNode(String objectId) {
        attributes.put("id", objectId);
        didl.setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
        didl.setNamespace("dc", "http://purl.org/dc/elements/1.1/");
        didl.setNamespace("upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
    }

    public final String getAttribute(String name) {
        String value = (String) attributes.get(name);
        return value == null ? "" : value;
    }

    public final void setAttribute(int value, String name) {
        attributes.put(name, String.valueOf(value));
    }

    public final int childCount() {
        return didl.children.size();
    }

    /** A folder named title, with id "<browsed id>$<suffix>". */
    public final void addContainer(String title, String suffix) {
        XmlElement container = child(didl, "container", null);
        container.setAttribute("id", getAttribute("id") + "$" + suffix);
        container.setAttribute("parentID", getAttribute("id"));
        container.setAttribute("restricted", "1");
        child(container, "dc:title", title);
        child(container, "upnp:class", "object.container.storageFolder");
    }

    /** A media file; its resource is fetched from baseUrl under the item's number. */
    public final void addItem(SortableItem item, String baseUrl) {
        XmlElement element = child(didl, "item", null);
        element.setAttribute("id", "m" + item.priority);
        element.setAttribute("parentID", getAttribute("id"));
        element.setAttribute("restricted", "1");
        child(element, "dc:title", item.displayName);
        String upnpClass = item.flags == DlnaServer.AUDIO ? "object.item.audioItem.musicTrack"
                : item.flags == DlnaServer.VIDEO ? "object.item.videoItem" : "object.item.imageItem.photo";
        child(element, "upnp:class", upnpClass);
        if (item.extra != null) {
            if (!StringUtils2.isEmpty(item.extra.host)) {
                child(element, "upnp:artist", item.extra.host);
            }
            if (!StringUtils2.isEmpty(item.extra.iconUrl)) {
                child(element, "upnp:album", item.extra.iconUrl);
            }
            if (!StringUtils2.isEmpty(item.extra.author)) {
                child(element, "upnp:genre", item.extra.author);
            }
        }
        XmlElement res = child(element, "res", DlnaServer.mediaUrl(baseUrl, item));
        res.setAttribute("protocolInfo", "http-get:*:" + DlnaServer.mimeOf(item) + ":*");
        res.setAttribute("size", String.valueOf(item.size));
    }

    public static XmlElement child(XmlElement parent, String name, String value) {
        XmlElement element = new XmlElement(name);
        if (value != null) {
            element.value = value;
        }
        element.parent = parent;
        parent.children.add(element);
        return element;
    }
}
