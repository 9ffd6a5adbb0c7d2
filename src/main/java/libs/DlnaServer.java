package libs;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.fenbemex.addons.Tagger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DLNA (UPnP AV) media server of DLNAServerService. Over HTTP it serves its device
 * description, the ContentDirectory and ConnectionManager service descriptions and controls
 * (SOAP Browse answered by DlnaBrowseHandler), and the media files themselves with ranges. The
 * music, video and picture lists are gathered from the shared folder (foldersRoot) the first time
 * their root is browsed; SSDP discovery is done by device (UpnpDevice) and ssdpWorker.
 */
public final class DlnaServer extends AbstractHttpServer {
    public static final int AUDIO = 1, VIDEO = 2, IMAGE = 3;
    public static final Object browseLock = new Object();
    public static final Pattern SOAP_ARG = Pattern.compile("<(?:\\w+:)?(\\w+)>([^<]*)</");

    public WifiManager.MulticastLock multicastLock;
    public final SsdpWorker ssdpWorker = new SsdpWorker(this);
    public UpnpDevice device;
    public final String baseUrl;
    public final String foldersRoot;
    public final boolean includeHidden;
    public final String udn;

    public final LinkedList rootFolders = new LinkedList();
    public final ArrayList musicItems = new ArrayList(), videoItems = new ArrayList(), pictureItems = new ArrayList();
    public final ArrayList musicFolders = new ArrayList(), artists = new ArrayList(), albums = new ArrayList(), genres = new ArrayList();
    public final ArrayList videoFolders = new ArrayList(), pictureFolders = new ArrayList();
    /** Folder object ids of the "Browse Folders" tree and the paths they stand for. */
    public final HashMap folderPaths = new HashMap();
    /** Every listed media item by its number, as its URL names it. */
    public final HashMap items = new HashMap();
    public final HashMap itemNumbers = new HashMap();

    public DlnaServer(String ip, int port, String foldersRoot, boolean includeHidden) {
        super(ip, "DLNA", port, false, new ArrayList(), "basic");
        this.baseUrl = "http://" + ip + ":" + port;
        this.foldersRoot = foldersRoot;
        this.includeHidden = includeHidden;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(("dlna-" + Build.MODEL + "-" + AppUtils4.packageName()).getBytes());
    }

    /** The URL a media item is fetched at: its number and its file's extension. */
    public static String mediaUrl(String baseUrl, SortableItem item) {
        String ext = StringUtils2.getExtension(item.path);
        return baseUrl + "/media/" + item.priority + (ext.length() > 0 ? "." + ext : "");
    }

    public static String mimeOf(SortableItem item) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(StringUtils2.getExtension(item.path).toLowerCase(Locale.ROOT));
        return mime == null ? "application/octet-stream" : mime;
    }

    /** One container per name, numbered from 1 in list order. */
    public static void addContainers(BrowseNode result, List names) {
        for (int i = 0; i < names.size(); i++) {
            result.addContainer((String) names.get(i), String.valueOf(i + 1));
        }
    }

    /** The media kind of a file from its MIME type, 0 for anything else. */
    public static int mediaKind(FileEntry7 entry) {
        String mime = entry.getMimeType();
        if (mime == null || entry.isDirectory) {
            return 0;
        }
        return mime.startsWith("audio/") ? AUDIO : mime.startsWith("video/") ? VIDEO : mime.startsWith("image/") ? IMAGE : 0;
    }

    /** The entry when the server shares it (a readable media file, hidden ones only if allowed). */
    public final FileEntry7 matches(FileEntry7 entry) {
        if (entry == null || mediaKind(entry) == 0 || (!includeHidden && entry.getFullPath().contains("/."))) {
            return null;
        }
        return entry;
    }

    /** The item of a shared media file, numbered once per path; null for anything else. */
    public final SortableItem toItem(FileEntry7 entry) {
        if (matches(entry) == null) {
            return null;
        }
        synchronized (items) {
            Integer number = (Integer) itemNumbers.get(entry.path);
            if (number != null) {
                return (SortableItem) items.get(number);
            }
            SortableItem item = new SortableItem(items.size() + 1);
            item.path = entry.path;
            item.name = entry.getName();
            item.displayName = StringUtils2.stripExtension(entry.getName());
            item.size = entry.size();
            item.lastModified = entry.modified;
            item.parentPath = StringUtils2.getParentPath(entry.path);
            item.hash = item.parentPath;
            item.flags = mediaKind(entry);
            if (item.flags == AUDIO) {
                item.extra = tagsOf(entry);
            }
            items.put(item.priority, item);
            itemNumbers.put(entry.path, item.priority);
            return item;
        }
    }

    /** An audio file's artist, album and genre from its ID3 tag, as host, iconUrl and author; null without a tag. */
    public static ContentInfo2 tagsOf(FileEntry7 entry) {
        try {
            TagFile tags = Tagger.openTag(entry, false, 0);
            ContentInfo2 info = new ContentInfo2();
            if (tags.id3v2Tag != null) {
                info.host = tags.id3v2Tag.getArtist();
                info.iconUrl = tags.id3v2Tag.getAlbum();
                info.author = tags.id3v2Tag.getGenreDescription();
            } else if (tags.id3v1Tag != null) {
                info.host = tags.id3v1Tag.artist;
                info.iconUrl = tags.id3v1Tag.album;
                info.author = tags.id3v1Tag.genre >= 0 && tags.id3v1Tag.genre < Tag.GENRES.length ? Tag.GENRES[tags.id3v1Tag.genre] : null;
            } else {
                return null;
            }
            return info;
        } catch (Exception e) {
            // A tag that can't be read leaves the item out of the artist, album and genre lists.
            return null;
        }
    }

    /** Hands each entry of the folder to probe (one level). */
    public final void list(String path, TypeProbe probe) {
        for (Object o : AppUtils3.listFiles(path)) {
            probe.isVpType((FileEntry7) o);
        }
    }

    /** Hands each entry below the folder to probe, folders before their content. */
    public final void walk(String path, TypeProbe probe, Thread thread) {
        for (Object o : AppUtils3.listFiles(path)) {
            if (thread.isInterrupted()) {
                LongReducer.throwInterrupted();
            }
            FileEntry7 entry = (FileEntry7) o;
            // The media category the collectors test (audio 32768, video 65536, image 16384).
            if (entry.type == 0) {
                int kind = mediaKind(entry);
                entry.type = kind == AUDIO ? 32768L : kind == VIDEO ? 65536L : kind == IMAGE ? 16384L : 0L;
            }
            probe.isVpType(entry);
            if (entry.isDirectory && (includeHidden || !entry.getName().startsWith("."))) {
                walk(entry.path, probe, thread);
            }
        }
    }

    public final void scanMusic(Thread thread) {
        scan(AUDIO, musicItems, musicFolders, thread);
    }

    public final void scanVideos(Thread thread) {
        scan(VIDEO, videoItems, videoFolders, thread);
    }

    public final void scanPictures(Thread thread) {
        scan(IMAGE, pictureItems, pictureFolders, thread);
    }

    /** Fills a kind's item and folder lists from the shared folder once. */
    public final void scan(int kind, ArrayList list, ArrayList folders, Thread thread) {
        synchronized (list) {
            if (!list.isEmpty() || StringUtils2.isEmpty(foldersRoot)) {
                return;
            }
            HashSet paths = new HashSet();
            TypeProbe collector = kind == VIDEO ? new EntryCollector(this, thread, paths, (byte) 0) : kind == IMAGE ? new EntryCollector(this, thread, paths, (byte) 1)
                    : new AudioCollector(this, paths);
            walk(foldersRoot, collector, thread);
            for (Object path : paths) {
                FileEntry7 entry = PathUtils.findEntryOrNull((String) path);
                SortableItem item = toItem(entry);
                if (item != null && item.flags == kind) {
                    list.add(item);
                }
            }
            Collections.sort(list, new ItemNameComparator());
            for (Object o : list) {
                SortableItem item = (SortableItem) o;
                if (!folders.contains(item.hash)) {
                    folders.add(item.hash);
                }
                if (kind == AUDIO && item.extra != null) {
                    addOnce(artists, item.extra.host);
                    addOnce(albums, item.extra.iconUrl);
                    addOnce(genres, item.extra.author);
                }
            }
        }
    }

    public static void addOnce(ArrayList list, String value) {
        if (!StringUtils2.isEmpty(value) && !list.contains(value)) {
            list.add(value);
        }
    }

    /** Gathers the paths of the shared audio files (EntryCollector does video and pictures). */
    public static final class AudioCollector extends TypeProbe {
        public final DlnaServer server;
        public final HashSet paths;

        public AudioCollector(DlnaServer server, HashSet paths) {
            this.server = server;
            this.paths = paths;
        }

        @Override
        public boolean isVpType(FileEntry7 entry) {
            if (entry.type == 32768L && server.matches(entry) != null) {
                paths.add(entry.getFullPath());
            }
            return false;
        }
    }

    /** Items by display name, for the "All ..." lists. */
    public static final class ItemNameComparator implements java.util.Comparator {
        @Override
        public int compare(Object a, Object b) {
            return ((SortableItem) a).displayName.compareToIgnoreCase(((SortableItem) b).displayName);
        }
    }

    @Override
    public HttpResponse serveStream(HttpRequest request, String method, String uri, Map headers, HashMap params) {
        try {
            if ("SUBSCRIBE".equals(method) || "UNSUBSCRIBE".equals(method)) {
                HttpResponse response = HttpResponse.createResponse("text/plain", 200, "");
                response.addHeader("SID", "uuid:" + UUID.randomUUID());
                response.addHeader("TIMEOUT", "Second-1800");
                return response;
            }
            if (uri.equals("/description.xml")) {
                return xml(describe().toString());
            }
            if (uri.equals("/cds.xml")) {
                return xml(scpd(new String[][]{{"Browse", "ObjectID", "BrowseFlag", "Filter", "StartingIndex", "RequestedCount", "SortCriteria", "", "Result", "NumberReturned", "TotalMatches", "UpdateID"},
                        {"GetSystemUpdateID"}, {"GetSearchCapabilities"}, {"GetSortCapabilities"}}));
            }
            if (uri.equals("/cms.xml")) {
                return xml(scpd(new String[][]{{"GetProtocolInfo"}, {"GetCurrentConnectionIDs"}, {"GetCurrentConnectionInfo", "ConnectionID"}}));
            }
            if (uri.startsWith("/media/")) {
                String name = uri.substring(7);
                int dot = name.indexOf('.');
                SortableItem item;
                synchronized (items) {
                    item = (SortableItem) items.get(AppUtils4.parseIntOr(0, dot >= 0 ? name.substring(0, dot) : name));
                }
                FileEntry7 entry = item == null ? null : PathUtils.findEntryOrNull(item.path);
                if (entry == null) {
                    return HttpResponse.createResponse("text/plain", 404, SiteSelection.statusText(404));
                }
                HttpResponse response = RangeResponder.serveRange("DLNAServer", entry, (String) headers.get("range"), (String) headers.get("if-none-match"), false, mimeOf(item));
                response.addHeader("transferMode.dlna.org", item.flags == IMAGE ? "Interactive" : "Streaming");
                return response;
            }
            if ("POST".equals(method) && uri.endsWith("/control")) {
                byte[] body = new byte[(int) Math.min(request.getContentLength(), 1 << 20)];
                int read = 0;
                while (read < body.length) {
                    int n = request.input.read(body, read, body.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return control(uri, (String) headers.get("soapaction"), new String(body, 0, read, "UTF-8"));
            }
        } catch (Throwable t) {
            AppLogger.errorTagged("DLNAServer", StringUtils2.stackTraceOf(t));
            return HttpResponse.createResponse("text/plain", 500, SiteSelection.statusText(500));
        }
        return HttpResponse.createResponse("text/plain", 404, SiteSelection.statusText(404));
    }

    public static HttpResponse xml(String text) {
        return HttpResponse.createResponse("text/xml; charset=\"utf-8\"", 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + text);
    }

    /** A SOAP action: Browse of the ContentDirectory, or the few queries renderers make. */
    public final HttpResponse control(String uri, String soapAction, String body) {
        String action = soapAction == null ? "" : soapAction.replace("\"", "");
        action = action.substring(action.indexOf('#') + 1);
        String service = uri.startsWith("/cms") ? "urn:schemas-upnp-org:service:ConnectionManager:1" : "urn:schemas-upnp-org:service:ContentDirectory:1";
        HashMap args = new HashMap();
        Matcher matcher = SOAP_ARG.matcher(body);
        while (matcher.find()) {
            args.put(matcher.group(1), android.text.Html.fromHtml(matcher.group(2)).toString());
        }
        StringBuilder out = new StringBuilder();
        switch (action) {
            case "Browse": {
                String objectId = args.containsKey("ObjectID") ? (String) args.get("ObjectID") : "0";
                BrowseNode result = new BrowseNode(objectId);
                if ("BrowseMetadata".equals(args.get("BrowseFlag"))) {
                    XmlElement container = BrowseNode.child(result.didl, "container", null);
                    container.setAttribute("id", objectId);
                    container.setAttribute("parentID", objectId.lastIndexOf('$') > 0 ? objectId.substring(0, objectId.lastIndexOf('$')) : "-1");
                    container.setAttribute("restricted", "1");
                    BrowseNode.child(container, "dc:title", "0".equals(objectId) ? "root" : objectId);
                    BrowseNode.child(container, "upnp:class", "object.container");
                } else {
                    new DlnaBrowseHandler(this).browse(result);
                }
                int total = result.childCount();
                int start = AppUtils4.parseIntOr(0, (String) args.get("StartingIndex"));
                int count = AppUtils4.parseIntOr(0, (String) args.get("RequestedCount"));
                int end = count <= 0 ? total : Math.min(total, start + count);
                ArrayList page = new ArrayList();
                for (int i = 0; i < total; i++) {
                    if (i >= start && i < end) {
                        page.add(result.didl.children.get(i));
                    }
                }
                result.didl.children.clear();
                result.didl.children.addAll(page);
                out.append("<Result>").append(IntentHelper.escapeXml(result.didl.toString())).append("</Result>");
                out.append("<NumberReturned>").append(page.size()).append("</NumberReturned>");
                out.append("<TotalMatches>").append(total).append("</TotalMatches><UpdateID>1</UpdateID>");
                break;
            }
            case "GetSystemUpdateID":
                out.append("<Id>1</Id>");
                break;
            case "GetSearchCapabilities":
                out.append("<SearchCaps></SearchCaps>");
                break;
            case "GetSortCapabilities":
                out.append("<SortCaps></SortCaps>");
                break;
            case "GetProtocolInfo":
                out.append("<Source>http-get:*:*:*</Source><Sink></Sink>");
                break;
            case "GetCurrentConnectionIDs":
                out.append("<ConnectionIDs>0</ConnectionIDs>");
                break;
            case "GetCurrentConnectionInfo":
                out.append("<RcsID>-1</RcsID><AVTransportID>-1</AVTransportID><ProtocolInfo></ProtocolInfo><PeerConnectionManager></PeerConnectionManager>")
                        .append("<PeerConnectionID>-1</PeerConnectionID><Direction>Output</Direction><Status>OK</Status>");
                break;
            default:
                return HttpResponse.createResponse("text/xml; charset=\"utf-8\"", 500, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                        + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>401</errorCode>"
                        + "<errorDescription>Invalid Action</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
        }
        return xml("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:"
                + action + "Response xmlns:u=\"" + service + "\">" + out + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    /** The device description: a MediaServer with ContentDirectory and ConnectionManager. */
    public final XmlElement describe() {
        XmlElement root = new XmlElement("root");
        root.setAttribute("xmlns", "urn:schemas-upnp-org:device-1-0");
        XmlElement spec = BrowseNode.child(root, "specVersion", null);
        BrowseNode.child(spec, "major", "1");
        BrowseNode.child(spec, "minor", "0");
        BrowseNode.child(root, "URLBase", baseUrl);
        XmlElement node = BrowseNode.child(root, "device", null);
        BrowseNode.child(node, "deviceType", "urn:schemas-upnp-org:device:MediaServer:1");
        BrowseNode.child(node, "friendlyName", Build.MODEL + " (" + AppUtils4.appContext.getApplicationInfo().loadLabel(AppUtils4.appContext.getPackageManager()) + ")");
        BrowseNode.child(node, "manufacturer", Build.MANUFACTURER);
        BrowseNode.child(node, "modelName", Build.MODEL);
        BrowseNode.child(node, "UDN", udn);
        BrowseNode.child(node, "dlna:X_DLNADOC", "DMS-1.50").setAttribute("xmlns:dlna", "urn:schemas-dlna-org:device-1-0");
        XmlElement services = BrowseNode.child(node, "serviceList", null);
        String[][] list = {{"ContentDirectory", "cds"}, {"ConnectionManager", "cms"}};
        for (String[] s : list) {
            XmlElement service = BrowseNode.child(services, "service", null);
            BrowseNode.child(service, "serviceType", "urn:schemas-upnp-org:service:" + s[0] + ":1");
            BrowseNode.child(service, "serviceId", "urn:upnp-org:serviceId:" + s[0]);
            BrowseNode.child(service, "SCPDURL", "/" + s[1] + ".xml");
            BrowseNode.child(service, "controlURL", "/" + s[1] + "/control");
            BrowseNode.child(service, "eventSubURL", "/" + s[1] + "/event");
        }
        return root;
    }

    /** A service description: each action (first is the name) with its input arguments, then after an empty one its output arguments. */
    public static String scpd(String[][] actions) {
        StringBuilder sb = new StringBuilder("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        HashSet variables = new HashSet();
        for (String[] action : actions) {
            sb.append("<action><name>").append(action[0]).append("</name><argumentList>");
            String direction = "in";
            for (int i = 1; i < action.length; i++) {
                if (action[i].length() == 0) {
                    direction = "out";
                    continue;
                }
                sb.append("<argument><name>").append(action[i]).append("</name><direction>").append(direction).append("</direction><relatedStateVariable>A_ARG_TYPE_")
                        .append(action[i]).append("</relatedStateVariable></argument>");
                variables.add(action[i]);
            }
            sb.append("</argumentList></action>");
        }
        sb.append("</actionList><serviceStateTable>");
        for (Object v : variables) {
            sb.append("<stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_").append(v).append("</name><dataType>string</dataType></stateVariable>");
        }
        return sb.append("</serviceStateTable></scpd>").toString();
    }

    /** Starts answering: the HTTP side, then the device's announcements and SSDP searches. */
    public final void startDevice(TaskControl control, int timeout) throws Exception {
        start(false, null, control, timeout);
        XmlElement root = describe();
        device = new UpnpDevice(root, root.findChildByName("device"));
        device.location = baseUrl + "/description.xml";
        ssdpWorker.start();
        device.start();
    }
}
