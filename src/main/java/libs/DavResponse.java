package libs;

import org.w3c.dom.Element;

/**
 * One <response> of a WebDAV multistatus: the resource's href and, from the property sets the
 * server answered with a 2xx status, its properties. props is null when there is none.
 */
public final class DavResponse {
    public String url;
    public PropNode props;

    public DavResponse(Element response) {
        this.url = PathUtils.getElementText("href", response);
        PropTuple tuple = null;
        for (Object node : PathUtils.findChildElements("propstat", response)) {
            Element propstat = (Element) node;
            String status = PathUtils.getElementText("status", propstat);
            // "HTTP/1.1 404 Not Found" lists the properties the server does not have
            if (status != null && !status.trim().matches("\\S+ 2\\d\\d.*")) {
                continue;
            }
            Element prop = AppUtils3.getChildElement("prop", propstat);
            if (prop == null) {
                continue;
            }
            if (tuple == null) {
                tuple = new PropTuple();
            }
            Element resourceType = AppUtils3.getChildElement("resourcetype", prop);
            if (resourceType != null) {
                StringBuilder types = new StringBuilder();
                for (org.w3c.dom.Node child = resourceType.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) {
                        types.append('<').append(child.getNodeName()).append('>');
                    }
                }
                tuple.resourceType = types.toString();
            }
            tuple.lastModified = orElse(PathUtils.getElementText("getlastmodified", prop), tuple.lastModified);
            tuple.contentLength = orElse(PathUtils.getElementText("getcontentlength", prop), tuple.contentLength);
            tuple.contentType = orElse(PathUtils.getElementText("getcontenttype", prop), tuple.contentType);
            tuple.etag = orElse(unquote(PathUtils.getElementText("getetag", prop)), tuple.etag);
            tuple.extraValue = orElse(PathUtils.getElementText("quota-available-bytes", prop), tuple.extraValue);
            tuple.usedValue = orElse(PathUtils.getElementText("quota-used-bytes", prop), tuple.usedValue);
            Element checksums = AppUtils3.getChildElement("checksums", prop);
            String checksum = checksums != null ? PathUtils.getElementText("checksum", checksums) : PathUtils.getElementText("checksum", prop);
            if (checksum != null) {
                // a list such as "SHA1:ab.. MD5:cd.." keeps its first entry
                tuple.checksum = checksum.trim().split("\\s+")[0];
            }
        }
        this.props = tuple != null ? new PropNode(tuple) : null;
    }

    private static String orElse(String value, String fallback) {
        return value != null ? value.trim() : fallback;
    }

    private static String unquote(String etag) {
        if (etag == null) {
            return null;
        }
        String value = etag.trim();
        if (value.startsWith("W/")) {
            value = value.substring(2);
        }
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }
}
