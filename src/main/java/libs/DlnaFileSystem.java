/*
 * Presents a UPnP media server on the local network as a read-only file system. loadCredentials
 * runs SSDP discovery once through findDevice; checkDevice tests one SSDP answer against the
 * location and stores a match in the AtomicReference that findDevice polls. listEntries browses
 * containers by object id and turns each result into a FileEntry7 through toEntry. Folder ids are
 * kept in pathCache, keyed by the hash of the normalized path and seeded with "0" for the root, so
 * a deep path is resolved by listing its ancestors in order. Writing, renaming, copying and
 * uploading throw.
 */
package libs;

import com.fenbemex.ProgressListener;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;

import exceptions.NotExistsException;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

public final class DlnaFileSystem extends NetFileSystem {
    /**
     * Null until loadCredentials discovers the server, and set back to null by disconnect;
     * loadCredentials does nothing while it is set.
     */
    public UpnpDevice device;
    public final String location;
    /**
     * Used as the modified time for entries whose own date is not positive.
     */
    public final long createdAt = System.currentTimeMillis();
    /**
     * Maps the int hash of a normalized folder path to its content directory object id; every
     * access locks the map itself because both the listing walk and toEntry write it.
     */
    public final HashMap pathCache = new HashMap();

    public DlnaFileSystem(String location) {
        this.location = location;
    }

    /**
     * Searches by SSDP for a renderer (z true) or a media server and returns the device accepted
     * for str, or null. It polls the shared reference every 500 ms for at most 10 rounds, about
     * five seconds. An interrupt is re-flagged, ends the wait through an InterruptedException that
     * the outer catch logs, and still lets whatever was found be returned.
     */
    public static UpnpDevice findDevice(String str, boolean z) {
        AtomicReference reference = new AtomicReference();
        SsdpSocket client = null;
        try {
            HashSet seen = new HashSet();
            client = SsdpSocket.create();
            client.listener = new ConditionalFilter(z, str, seen, reference);
            client.startThread();
            // The listener and its thread are set up before the search goes out, since answers may
            // arrive right after it.
            client.sendPacket("239.255.255.250", 1900, new SsdpSearchRequest(z ? "urn:schemas-upnp-org:device:MediaRenderer:1" : "urn:schemas-upnp-org:device:MediaServer:1").toString());
            Thread currentThread = Thread.currentThread();
            // Wait for a matching device to answer
            for (int i = 0; i < 10 && reference.get() == null; i++) {
                try {
                    Thread.sleep(500L);
                } catch (Throwable e) {
                    if (e instanceof InterruptedException) {
                        currentThread.interrupt();
                    }
                }
                if (currentThread.isInterrupted()) {
                    throw new InterruptedException();
                }
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("DLNAExplorer", "FIND_DEVICE", StringUtils2.stackTrace(e));
        } finally {
            if (client != null) {
                try {
                    // Close failures are swallowed so they cannot replace the found device with an
                    // exception.
                    client.listener = null;
                    client.close();
                } catch (Throwable e) {
                }
            }
        }
        return (UpnpDevice) reference.get();
    }

    @Override
    public final FileEntry7 rename(FileEntry7 fileItem, String str) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final String getPath(FileEntry7 fileItem) {
        return IoUtils.normalize(fileItem.path);
    }

    /**
     * Both space values are reported as zero.
     */
    @Override
    public final SpaceInfo getSpaceInfo(String path, boolean forDelete) {
        return new SpaceInfo(0L, 0L);
    }

    @Override
    public final boolean supportsWrite(boolean z) {
        return false;
    }

    @Override
    public final FileEntry7 upload(ContentSource source, long j, String str, ProgressListener progressListener, Properties properties, boolean z) {
        throw AbstractFileSystem.unsupported();
    }

    /**
     * Discovers the media server for location on first use and throws NotExistsException when none
     * answers; str is not read. Once found, the device is kept even if the icon work below fails,
     * so later calls return at once.
     */
    @Override
    public final void loadCredentials(String str) throws NotExistsException {
        if (device == null) {
            device = findDevice(location, false);
            if (device != null) {
                synchronized (pathCache) {
                    // Object id "0" is the fixed id of the root container in the UPnP content
                    // directory, which gives every path walk a cached starting point.
                    pathCache.put(StringUtils2.hashString("/"), "0");
                }
                // Keeps only the scheme, host and port of the description URL; the chosen icon's
                // path is appended to it.
                String base = IoUtils.parseUri(device.getLocation()).buildUpon().path("").build().toString();
                try {
                    ElementList icons = device.getIcons();
                    String iconPath = null;
                    int maxWidth = 0;
                    // Pick the widest icon that has a URL
                    for (int i = 0; i < icons.size(); i++) {
                        ResultHolder icon = (ResultHolder) icons.get(i);
                        String url = icon.source.getChildValue("url");
                        boolean hasUrl = url != null && url.length() > 0;
                        if (hasUrl) {
                            int width;
                            try {
                                width = Integer.parseInt(icon.source.getChildValue("width"));
                            } catch (Exception e) {
                                width = 0;
                            }
                            // With >= a later icon of equal width wins, e.g. widths 48, 120, 120
                            // pick the third; a missing or unparsable width counts as 0, so that
                            // icon replaces another only while the best width is still 0.
                            if (width >= maxWidth) {
                                try {
                                    maxWidth = Integer.parseInt(icon.source.getChildValue("width"));
                                } catch (Exception e) {
                                    maxWidth = 0;
                                }
                                iconPath = icon.source.getChildValue("url");
                            }
                        }
                    }
                    String string = base + StringUtils2.joinPath("/", iconPath);
                    int hashString = StringUtils2.hashString(string);
                    // Returns early when the icon is already cached under the decimal form of its
                    // URL hash, or when fetching it yields null; only a fresh download notifies
                    // the browse drawer.
                    if (UsbStorageHelper.getInstance().getCacheFile("" + (long) hashString) != null) {
                        return;
                    }
                    if (IconCache.fetch(string) == null) {
                        return;
                    }
                } catch (Throwable e) {
                    // Icon failures are logged and end the call without error, since the device is
                    // already stored.
                    AppLogger.errorFormat("DLNAExplorer", "ICON", StringUtils2.stackTrace(e));
                    return;
                }
                BaseActivity activity = AppUtils4.mainActivity;
                if (activity instanceof BrowseActivity) {
                    ((BrowseActivity) activity).drawer.dataListener.onProgress(14, 10);
                }
            } else {
                throw new NotExistsException();
            }
        }
    }

    /**
     * Opens str itself from offset 0 and ignores the size arguments; any failure gives null.
     */
    @Override
    public final InputStream openThumbnail(int i, int i2, String str) {
        try {
            return PathUtils.openInputStream(0L, str);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public final boolean supportsSearch(boolean z) {
        return false;
    }

    @Override
    public final FileEntry7 copy(FileEntry7 fileItem, String name, ProgressListener progressListener) {
        throw AbstractFileSystem.unsupported();
    }

    /**
     * Returns the first child of path that passes the probe's name filter, if it has one, and that
     * probe.onEntry accepts. It returns null when no child is accepted or the thread is
     * interrupted. Each child looked at goes through toEntry, which caches folder ids on the way.
     */
    @Override
    public final FileEntry7 listEntries(String path, TypeProbe pathProbe) {
        try {
            loadCredentials(path);
        } catch (NotExistsException e) {
            // Listing declares no checked exception: the missing server goes up unchanged.
            throw DlnaFileSystem.<RuntimeException>rethrow(e);
        }
        String normalized = IoUtils.getPath(IoUtils.normalize(path));
        Thread currentThread = Thread.currentThread();
        String id;
        synchronized (pathCache) {
            int hashString = StringUtils2.hashString(normalized);
            if (!pathCache.containsKey(hashString)) {
                // List each uncached ancestor so the folder ids get cached
                String str = "";
                // Example for /Music/Rock with only / cached: Music lists / so that /Music can be
                // cached, then Rock lists /Music if that listing cached it; each step needs its
                // parent cached first.
                String[] parts = StringUtils2.splitCached(normalized, 0, "/");
                for (String part : parts) {
                    if (part.length() > 0) {
                        String parent = str.length() == 0 ? "/" : str;
                        str = str + "/" + part;
                        if (pathCache.containsKey(StringUtils2.hashString(parent)) && !pathCache.containsKey(StringUtils2.hashString(str))) {
                            findFirst(parent, new ExistsTask((byte) 3));
                        }
                    }
                }
            }
            // id stays null when the walk did not cache this path.
            id = (String) pathCache.get(hashString);
        }
        // Interruption is checked after each child is fetched and before it is converted, so a
        // cancelled listing returns null without finishing.
        Iterator it = DidlEntry.browse(device, id, false).iterator();
        while (it.hasNext()) {
            DidlEntry entry = (DidlEntry) it.next();
            if (currentThread.isInterrupted()) {
                return null;
            }
            if (!".".equals(entry.title) && !"..".equals(entry.title)) {
                id.equals("0");
                FileEntry7 item = toEntry(path, entry);
                // With no name filter every child goes to onEntry, and the first one it accepts
                // ends the listing.
                if ((!pathProbe.hasNameFilter() || pathProbe.matchesName(item.name, item.isDir)) && pathProbe.onEntry(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Only the device is dropped; cached folder ids stay in pathCache for the next discovery.
     */
    @Override
    public final void disconnect(boolean z) {
        device = null;
    }

    @Override
    public final String normalize(String str) {
        return IoUtils.normalize(str);
    }

    /**
     * Opens the entry's media URL from byte offset j, first resolving the entry by path when it
     * has no uri. Failures that are Exceptions, from discovery, lookup or opening, are logged and
     * give null.
     */
    @Override
    public final InputStream openInputStream(int i, long j, FileEntry7 fileItem) {
        try {
            loadCredentials(fileItem.path);
            if (fileItem.uri == null) {
                try {
                    fileItem = getEntry(fileItem.path);
                } catch (Throwable e) {
                    throw DlnaFileSystem.<RuntimeException>rethrow(e);
                }
            }
            return PathUtils.openInputStream(j, fileItem.uri.toString());
        } catch (Exception e) {
            AppLogger.errorFormat("DLNAExplorer", "STREAM", StringUtils2.stackTrace(e));
            return null;
        }
    }

    /**
     * The only default setting is remote, with an empty value.
     */
    @Override
    public final LinkedHashMap getDefaults() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("remote", "");
        return linkedHashMap;
    }

    @Override
    public final int getBufferSize() {
        return 32768;
    }

    @Override
    public final FileEntry7 getItem(String path) {
        throw AbstractFileSystem.unsupported();
    }

    /**
     * Throws unless y is true, in which case it reports false without deleting.
     */
    @Override
    public final boolean delete(FileEntry7 fileItem, int mode, ProgressListener progressListener, boolean y) {
        if (!y) {
            throw AbstractFileSystem.unsupported();
        }
        return false;
    }

    /**
     * Fetches the device description named by the SSDP message's location, skipping empty
     * locations and bracketed IPv6 hosts. It keeps the device only if its type is the searched
     * type and str names its host; a match is stored in atomicReference and true is returned.
     * Errors are logged and give false.
     */
    public static boolean checkDevice(boolean z, String str, HashSet hashSet, AtomicReference atomicReference, SsdpMessage message) {
        UpnpDevice found = null;
        try {
            String location = message.getLocation();
            if (!StringUtils2.isEmpty(location) && !location.contains("://[")) {
                XmlElement root = UpnpDevice.fetchXml(new URL(location));
                XmlElement deviceElement = root.findChildByName("device");
                if (deviceElement != null) {
                    UpnpDevice upnpDevice = new UpnpDevice(root, deviceElement);
                    upnpDevice.setSsdpMessage(message);
                    String deviceLocation = upnpDevice.getLocation();
                    String host = deviceLocation != null ? AbstractBase.hostOf(deviceLocation) : "";
                    String sender = message.getSenderAddress();
                    if (StringUtils2.isEmpty(host) || host.equals("0.0.0.0") || (!host.equals(sender) && !sender.equals("127.0.0.1"))) {
                        host = sender;
                    }
                    String type = upnpDevice.getDeviceType();
                    // The key joins host, type and z, so each device type on a host is checked
                    // once per search kind; a repeated key leaves found null.
                    int hashString = StringUtils2.hashString(host + "-" + type + "-" + z);
                    if (!hashSet.contains(hashString)) {
                        hashSet.add(hashString);
                        AppLogger.debugTagged("DLNAExplorer", "\nDevice: " + upnpDevice.info.getChildValue("modelName") + "\nHOST: " + host + "\nTYPE: " + type + "\nLOCATION: " + upnpDevice.getLocation() + "\nURI: " + upnpDevice.info.getChildValue("manufacturerURL"));
                        String str2 = z ? "http://" : "dlna://";
                        String str3 = "@" + host;
                        String str4 = str2 + host;
                        if (!((type != null && type.equals(upnpDevice.getDeviceType())) && type.equals(z ? "urn:schemas-upnp-org:device:MediaRenderer:1" : "urn:schemas-upnp-org:device:MediaServer:1")) || (!str.contains(str4 + "/") && !str.contains(str4 + ":") && !str.endsWith(str4) && !str.contains(str3 + "/") && !str.contains(str3 + ":") && !str.endsWith(str3))) {
                            upnpDevice = null;
                        }
                        found = upnpDevice;
                    }
                }
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("DLNAExplorer", "SSDP", StringUtils2.stackTrace(e));
        }
        if (found != null) {
            atomicReference.set(found);
        }
        return found != null;
    }

    /**
     * Builds a read-only entry under folder str: containers become folders named by title, and
     * items are named by the file name of their resource URL.
     */
    public final FileEntry7 toEntry(String str, DidlEntry entry) {
        FileEntry7 item;
        String title = entry.title;
        boolean startsWith = entry.upnpClass.startsWith("object.container");
        if (startsWith) {
            item = FileEntry7.create(StringUtils2.joinPath(str, title), entry.id, this, true);
        } else {
            String url = entry.resource.url;
            String fileName = StringUtils2.getFileName(url, false, false);
            item = FileEntry7.create(StringUtils2.joinPath(str, fileName), entry.id, this, false);
            if (!StringUtils2.isEmpty(title)) {
                // Show the title with the extension of the resource file
                String label = title.concat(".".concat(StringUtils2.getExtension(fileName)));
                // Example: title Song with a resource ending in 12.mp3 gives name 12.mp3 and label
                // Song.mp3; a label equal to the file name is not set.
                if (!label.equals(fileName)) {
                    item.setLabel(label);
                }
            }
            item.uri = IoUtils.parseUri(url, false);
        }
        if (!item.isDir) {
            item.size = entry.resource.size;
        }
        if (entry.date > 0) {
            item.setModified(entry.date);
        } else {
            item.setModified(createdAt);
        }
        item.readable = true;
        item.listable = true;
        item.writable = false;
        // Album art is kept only for URLs starting with http, and a resource thumbnail, when
        // present, replaces it.
        if (!StringUtils2.isEmpty(entry.artUrl) && entry.artUrl.startsWith("http")) {
            item.thumbnailUrl = entry.artUrl;
        }
        if (!StringUtils2.isEmpty(entry.resource.thumbnailUrl)) {
            item.thumbnailUrl = entry.resource.thumbnailUrl;
        }
        ContentInfo2 details = new ContentInfo2();
        item.details = details;
        details.iconUrl = entry.iconUrl;
        details.host = entry.host;
        details.summary = LocaleHelper.localizeDigits(LocaleHelper.formatDate(entry.resource.timestamp));
        details.sizeText = entry.resource.sizeText;
        details.author = entry.author;
        item.pending = false;
        if (item.isDir) {
            // Caching each folder's id here lets listEntries resolve deeper paths later; the key
            // is built the same way as in listEntries.
            synchronized (pathCache) {
                pathCache.put(StringUtils2.hashString(IoUtils.getPath(IoUtils.normalize(item.path))), item.remotePath);
            }
        }
        return item;
    }

    /**
     * Throws any Throwable without declaring it, as the unchecked cast to T is erased at run time.
     * The RuntimeException return type lets callers write throw rethrow(e), though it never
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
