package libs;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One object (container or item) of a UPnP ContentDirectory, as a Browse answer lists it in
 * DIDL-Lite, with the server's host and icon.
 */
public final class DidlEntry {
    public String id = "", parentId = "", title = "", upnpClass = "", artUrl, author, host, iconUrl;
    /** dc:date in ms; 0 when the server gives none. */
    public long date;
    public final Resource resource = new Resource();

    /** The object's main res element: the URL to fetch it at, and its size. */
    public static final class Resource {
        public String url = "", sizeText = "", thumbnailUrl;
        public long size, timestamp;
    }

    /**
     * Browses the server's ContentDirectory: the children of objectId, or with metadata its own
     * entry. Pages of 200 are fetched until the server has given all it counts.
     */
    public static ArrayList<DidlEntry> browse(UpnpDevice device, String objectId, boolean metadata) {
        ArrayList<DidlEntry> entries = new ArrayList<>();
        UpnpService service = device.getService("urn:schemas-upnp-org:service:ContentDirectory:1");
        if (service == null) {
            AppLogger.warnTagged("DLNAExplorer", "No ContentDirectory at " + device.getLocation());
            return entries;
        }
        String host = AbstractBase.hostOf(device.getLocation());
        String iconUrl = iconOf(device);
        int start = 0;
        while (true) {
            ActionArguments browse = service.createAction("Browse");
            if (browse == null) {
                return entries;
            }
            browse.setArgument("ObjectID", objectId);
            browse.setArgument("BrowseFlag", metadata ? "BrowseMetadata" : "BrowseDirectChildren");
            browse.setArgument("Filter", "*");
            browse.setIntArgument(start, "StartingIndex");
            browse.setIntArgument(200, "RequestedCount");
            browse.setArgument("SortCriteria", "");
            if (!browse.execute()) {
                AppLogger.warnTagged("DLNAExplorer", "Browse failed: " + browse.getLinkedList().text);
                return entries;
            }
            int before = entries.size();
            parse(browse.getArgument("Result"), host, iconUrl, entries);
            int returned = browse.getIntArgument("NumberReturned");
            int total = browse.getIntArgument("TotalMatches");
            start += returned;
            if (metadata || returned <= 0 || entries.size() == before || (total > 0 && start >= total)) {
                return entries;
            }
        }
    }

    /** The URL of the server's first icon, "" when it lists none. */
    private static String iconOf(UpnpDevice device) {
        try {
            ElementList icons = device.getIcons();
            for (int i = 0; i < icons.size(); i++) {
                String url = ((ResultHolder) icons.get(i)).source.getChildValue("url");
                if (!StringUtils2.isEmpty(url)) {
                    return new URL(new URL(device.getLocation()), url).toString();
                }
            }
        } catch (Exception e) {
            WarningLogger.logException(e);
        }
        return "";
    }

    /** Adds the containers and items of a DIDL-Lite document. */
    public static void parse(String didl, String host, String iconUrl, ArrayList<DidlEntry> into) {
        if (StringUtils2.isEmpty(didl)) {
            return;
        }
        XmlElement root;
        try {
            root = UpnpDevice.parseXml(new ByteArrayInputStream(didl.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            AppLogger.warnTagged("DLNAExplorer", "DIDL: " + e);
            return;
        }
        for (int i = 0; root != null && i < root.children.size(); i++) {
            XmlElement node = root.getChild(i);
            if (!"container".equals(localName(node.name)) && !"item".equals(localName(node.name))) {
                continue;
            }
            DidlEntry entry = new DidlEntry();
            entry.id = valueOf(node.getAttribute("id"));
            entry.parentId = valueOf(node.getAttribute("parentID"));
            entry.host = host;
            entry.iconUrl = iconUrl;
            for (int j = 0; j < node.children.size(); j++) {
                XmlElement child = node.getChild(j);
                String name = localName(child.name);
                if ("title".equals(name)) {
                    entry.title = child.value;
                } else if ("class".equals(name)) {
                    entry.upnpClass = child.value;
                } else if ("date".equals(name)) {
                    entry.date = parseDate(child.value);
                } else if ("albumArtURI".equals(name)) {
                    entry.artUrl = child.value;
                } else if (("creator".equals(name) || "artist".equals(name)) && StringUtils2.isEmpty(entry.author)) {
                    entry.author = child.value;
                } else if ("res".equals(name)) {
                    String protocol = valueOf(child.getAttribute("protocolInfo"));
                    if (protocol.contains("_TN") && entry.resource.thumbnailUrl == null) {
                        entry.resource.thumbnailUrl = child.value;
                    } else if (entry.resource.url.length() == 0) {
                        entry.resource.url = child.value;
                        entry.resource.size = AppUtils4.parseLongOr(0L, valueOf(child.getAttribute("size")));
                    }
                }
            }
            entry.resource.timestamp = entry.date;
            entry.resource.sizeText = entry.resource.size > 0 ? BaseFileModel.formatSize(entry.resource.size, false) : "";
            into.add(entry);
        }
    }

    private static String localName(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    private static String valueOf(String text) {
        return text == null ? "" : text;
    }

    /** dc:date is ISO 8601: a date, maybe with a time. */
    private static long parseDate(String text) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0L;
    }
}
