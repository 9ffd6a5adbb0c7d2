package libs;

import android.os.Environment;
import android.os.IBinder;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class VolumeRegistry
{
    public final static java.lang.String appDataRoot = StringUtils2.ensureLeadingSlash(DeviceInfo.isNougatOrLater() ? AppContext.appContext.getDataDir().getParent() : DeviceInfo.isMarshmallowOrLater() ? "/data/user/" + AppContext.parseIntOr(0, StringUtils2.getFileName(getExternalPath(), false, false)) : "/data/data");
    public final static java.lang.String appHomeRoot = StringBuilders.newBuilder(appDataRoot, "/").append(AppContext.packageName()).append("/home").toString();
    public final static java.lang.String appHomeFallback = "/data/data/" + AppContext.packageName() + "/home";
    public final LruCache mountCache = new LruCache((byte) 0x3, false);
    public ArrayList knownVolumeList = new ArrayList();
    public ArrayList volumeList = new ArrayList();
    public ArrayList knownPaths = new ArrayList();
    public static AtomicBoolean hasAndroidData;
    public ArrayList volumePaths = new ArrayList();
    public static java.lang.String cachedTitle;
    public TreeMap<java.lang.String, CallerInfo> volumesByPath;
    public TreeMap<java.lang.String, CallerInfo> knownVolumes;
    public ArrayList<Integer> volumeIds;
    public static java.lang.String cachedRoot;
    public static SpaceInfo spaceInfo;
    public TreeMap<java.lang.String, MountEntry> mountsByPath;
    public static long lastScan;
    public Pattern environPattern;

    public static java.lang.Object storageService;
    public Pattern usbPattern;
    public Pattern removablePattern;
    public Pattern nodeDevicePattern;
    public final UsbStorageHelper watcher = new UsbStorageHelper((byte) 0x8);
    public volatile boolean needsRefresh = true;
    public final java.lang.Object syncLock = new java.lang.Object();
    public final static LinkedHashMap pathCodes = new LinkedHashMap();
    public volatile TreeSet<java.lang.String> mediaRootCache;
    public final LinkedHashMap volumeLabels = new LinkedHashMap();
    public final static HashSet pendingPaths = new HashSet();
    public final static HashSet ignoredPaths = new HashSet();
    public final static Pattern localNetworkPattern = Pattern.compile("(.*?)://([^/.#!|&]*)(192\\.168\\.|10\\.0\\.)(.*?)$");

    public VolumeRegistry() {
        super();
        this.refresh();
    }

    public static boolean isStorageLink(java.lang.String path) {
        return path != null && path.startsWith(AppImpl.storage.getHomeFolder()) && !VolumeRegistry.isStorageBase(path);
    }

    public static java.lang.String getExternalPath() {
        java.lang.String root;
        if(cachedRoot != null) {
            root = VolumeRegistry.cachedRoot;
        }
        else {
            root = StringUtils2.normalizePath(VolumeRegistry.getExternalStorageDir().getPath(), false);
            VolumeRegistry.cachedRoot = root;
        }

        return root;
    }

    public final boolean isExternalPath(java.lang.String path) {
        if(DeviceInfo.isLollipopOrLater()) {
            Set<java.lang.String> roots = this.mediaRootCache;
            if(roots == null) {
                synchronized (this.syncLock) {
                    roots = this.mediaRootCache;
                }
                if(roots == null) {
                    TreeSet<java.lang.String> collected = new TreeSet<>(Collections.reverseOrder());
                    if(DeviceInfo.isAndroid11OrLater()) {
                        collected.add(VolumeRegistry.getExternalPath() + "/Android/data");
                        collected.add(VolumeRegistry.getExternalPath() + "/Android/obb");
                        collected.addAll(ExternalStorageMap.getTreeDocs().keySet());
                    }

                    for (CallerInfo volume : (List<CallerInfo>) this.getVolumes(true)) {
                        if ("/".equals(volume.path) || collected.contains(volume.path)) {
                            continue;
                        }

                        int type = volume.type;
                        if ((type == 0x2 || type == 0x6 || type == 0x3 || type == 0x4) && !SdFileSystem.isRestrictedPath(volume.path)) {
                            collected.add(volume.path);
                        }
                    }

                    synchronized (this.syncLock) {
                        this.mediaRootCache = collected;
                        roots = this.mediaRootCache;
                    }
                }
            }

            for (java.lang.String root : roots) {
                if(VolumeRegistry.isUnderPath(path, root)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isNetworkUrl(java.lang.String url) {
        if(StringUtils2.isEmpty(url)) {
            return false;
        }

        try {
            return url.startsWith("smb://") || VolumeRegistry.localNetworkPattern.matcher(url).find();
        }
        catch(Throwable e) {
            return false;
        }
    }

    /** An IPv4 address of a private network: 10/8, 172.16/12, 192.168/16 or link-local 169.254/16. */
    public static boolean isPrivateHost(java.lang.String host) {
        if(StringUtils2.isEmpty(host)) {
            return false;
        }

        java.lang.String[] parts = host.split("\\.");
        if(parts.length != 4) {
            return false;
        }

        try {
            int first = Integer.parseInt(parts[0]);
            int second = Integer.parseInt(parts[1]);
            return first == 10 || (first == 172 && second >= 16 && second <= 31) || (first == 192 && second == 168) || (first == 169 && second == 254);
        }
        catch(NumberFormatException e) {
            return false;
        }
    }

    /** This device or an mDNS name of the local network: localhost, 127.x, ::1 or *.local. */
    public static boolean isLocalHost(java.lang.String host) {
        if(StringUtils2.isEmpty(host)) {
            return false;
        }

        java.lang.String lower = host.toLowerCase(java.util.Locale.ROOT);
        return lower.equals("localhost") || lower.startsWith("127.") || lower.equals("::1") || lower.endsWith(".local");
    }

    public static boolean isStorageBase(java.lang.String path) {
        return AppImpl.storage.getHomeFolder().equals(path) || AppImpl.storage.getHomeFolder().equals(VolumeRegistry.appHomeRoot) && VolumeRegistry.appHomeFallback.equals(path);
    }

    public static boolean isStorageEntry(FileEntry7 entry) {
        return entry == null || (entry.getFileSystem() instanceof EncfsExplorer) || (entry.getFileSystem() instanceof GocryptFsExplorer) || entry.getFileSystem().isVirtual() || !entry.path.startsWith("/storage/")?false:true;

    }

    public static boolean isSchemeUrl(java.lang.String url) {
        return !StringUtils2.isEmpty(url) && url.startsWith(CloudSchemeRegistry.getProvider(5) + "://");
    }

    public static boolean sameItem(CallerInfo first, CallerInfo second) {
        return first == null && second == null ? true : first != null && second != null && first.path.equals(second.path);
    }

    public static void fillPathCodes(Set<java.lang.String> pathSet) {
        synchronized(VolumeRegistry.pathCodes) {
            String[] cloudHosts = new String[]{"https://%www.box.com", "https://%www.dropbox.com", "https://%drive.google.com", "https://%onedrive.live.com", "https://%graph.microsoft.com", "https://%www.sugarsync.com", "https://%mega.nz", "https://%www.backblaze.com", "https://%www.mediafire.com", "https://%www.4sync.com", "https://%www.4shared.com", "https://%www.idrive.com", "https://%pan.baidu.com", "https://%vdisk.weibo.com", "https://%hubic.com", "https://%meocloud.pt", "https://%www.free-hidrive.com", "https://%disk.yandex.com", "https://%www.amazon.com", "https://%my.pcloud.com", "https://%cloud.mail.ru"};
            int code = 300;
            int index;
            for(index = 0; index < cloudHosts.length; ++index) {
                VolumeRegistry.pathCodes.put(Integer.valueOf(code), cloudHosts[index].replace("%", ""));
                ++code;
            }

            for(index = 0; index < cloudHosts.length; ++index) {
                VolumeRegistry.pathCodes.put(Integer.valueOf(code), cloudHosts[index].replace("%", "2@"));
                ++code;
            }

            String[] subFolders = new String[]{"/Android/data\u200E/" + AppContext.packageName() + "/cache", "/Android/data\u200E/" + AppContext.packageName() + "/cache", "/Android/data/" + AppContext.packageName(), "/Android/data/" + AppContext.packageName(), "/Android/data\u200E", "/Android/data", "/Android/obb", "/Android/media", "/Android", "/Download", "/Alarm", "/Backup", "/Document", "/Image", "/Picture", "/Music", "/Podcast", "/Book", "/Movie", "/DCIM/Camera", "/DCIM", "/MIUI", "/WhatsApp/Media", "/WhatsApp", "/.fenbemex/cache", "/.fenbemex/temp", "/.fenbemex", "/.recycle", ""};
            java.lang.String externalPath = VolumeRegistry.getExternalPath();
            code = 500;
            index = 0;
            while(index < subFolders.length) {
                VolumeRegistry.pathCodes.put(Integer.valueOf(code), externalPath + subFolders[index]);
                ++index;
                ++code;
            }

            for (java.lang.String volumePath : pathSet) {
                if(!StringUtils2.isEmpty(volumePath) && !"/".equals(volumePath) && !volumePath.equals(externalPath)) {
                    DigestAlgorithm hashProvider = HashUtils.quickXorProvider;
                    int volumeCode = Math.abs(StringUtils2.hashString(volumePath));
                    for(int folder = 0; folder < subFolders.length; ++folder) {
                        VolumeRegistry.pathCodes.put(Integer.valueOf(volumeCode), volumePath + subFolders[folder]);
                        ++volumeCode;
                    }
                }
            }

            VolumeRegistry.pathCodes.put(Integer.valueOf(900), "/data/data/com.fenbemex.silver");
            VolumeRegistry.pathCodes.put(Integer.valueOf(901), "/data/data/com.fenbemex.beta");
            VolumeRegistry.pathCodes.put(Integer.valueOf(902), "/data/data/com.fenbemex");
            VolumeRegistry.pathCodes.put(Integer.valueOf(910), "/data_mirror/data");
            VolumeRegistry.pathCodes.put(Integer.valueOf(911), "/data_mirror");
            VolumeRegistry.pathCodes.put(Integer.valueOf(915), "/product/");
            VolumeRegistry.pathCodes.put(Integer.valueOf(918), "/storage/self/primary");
            VolumeRegistry.pathCodes.put(Integer.valueOf(919), "/storage/self");
            VolumeRegistry.pathCodes.put(Integer.valueOf(920), "/storage/");
            VolumeRegistry.pathCodes.put(Integer.valueOf(921), "/sdcard/");
            VolumeRegistry.pathCodes.put(Integer.valueOf(930), "/system/");
            VolumeRegistry.pathCodes.put(Integer.valueOf(940), "/data/app");
            VolumeRegistry.pathCodes.put(Integer.valueOf(941), "/data/data");
            VolumeRegistry.pathCodes.put(Integer.valueOf(979), VolumeRegistry.appDataRoot + "/com.fenbemex.silver");
            VolumeRegistry.pathCodes.put(Integer.valueOf(980), VolumeRegistry.appDataRoot + "/com.fenbemex.beta");
            VolumeRegistry.pathCodes.put(Integer.valueOf(981), VolumeRegistry.appDataRoot + "/com.fenbemex");
            VolumeRegistry.pathCodes.put(Integer.valueOf(982), VolumeRegistry.appDataRoot);
            VolumeRegistry.pathCodes.put(Integer.valueOf(989), "/data/");
        }

        if(AppImpl.zipHelper == null) {
            return;
        }

        VolumeRegistry.registerSchemes();
    }

    public static boolean isRemoteScheme(java.lang.String path) {
        return !StringUtils2.isEmpty(path) && (StringUtils2.isRelativePath(path) || path.startsWith(CloudSchemeRegistry.getProvider(49) + "://") || path.startsWith(CloudSchemeRegistry.getProvider(5) + "://") || path.startsWith(CloudSchemeRegistry.getProvider(6) + "://") || path.startsWith(CloudSchemeRegistry.getProvider(7) + "://"));
    }

    public static boolean hasAndroidDataDir() {
        if(VolumeRegistry.hasAndroidData == null) {
            String[] entries = new File(StringUtils2.joinPath(VolumeRegistry.getExternalPath(), "Android/data\u200E")).list();
            VolumeRegistry.hasAndroidData = new AtomicBoolean();
            VolumeRegistry.hasAndroidData.set(entries != null && entries.length > 0);
        }

        return VolumeRegistry.hasAndroidData.get();
    }

    public static boolean isUnderPath(java.lang.String path, java.lang.String parent) {
        return StringBuilders.concat(path, "/").startsWith("/".equals(parent) ? "/" : StringBuilders.concat(parent, "/"));
    }

    public static boolean isStoragePath(java.lang.String path) {
        return FileUrlCheck.isCategoryUrl(path) || VolumeRegistry.indexOfQueryText(path) >= 0;
    }

    public static int indexOfQueryText(java.lang.String path) {
        int result = -1;
        if(StringUtils2.isEmpty(path)) {
            return result;
        }

        int lastSlash = path.lastIndexOf("/");
        if(lastSlash >= 0) {
            path = path.substring(lastSlash);
        }

        if(path.startsWith("/?text=")) {
            result = lastSlash;
        }

        return result;
    }

    public static boolean isSpaceUnavailable(SpaceRequest request, long size, long required) {
        SpaceInfo info = request.spaceInfo;
        return info == null || info.totalBytes <= 0L || request.ignored || size == 10737418241L || info.freeBytes > required;
    }

    public static boolean isWebScheme(java.lang.String url) {
        return !StringUtils2.isEmpty(url) && url.startsWith(CloudSchemeRegistry.getProvider(49) + "://");
    }

    public static void registerSchemes() {
        ArrayList roots = new ArrayList(AppImpl.zipHelper.getRootValues());
        Collections.reverse(roots);
        synchronized(roots) {

            for (Object item : roots) {
                FileEntry9 root = (FileEntry9) item;
                if (root != null) {
                    VolumeRegistry.registerRoot("" + root.source);
                }
            }
        }

        synchronized(VolumeRegistry.pathCodes) {
            VolumeRegistry.pathCodes.put(Integer.valueOf(10), "smb://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(11), "nfs://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(12), "ftp://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(13), "ftps://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(14), "ftpes://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(15), "sftp://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(16), "scp://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(17), "btgoep://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(18), "http://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(19), "https://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(20), "dav://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(21), "davs://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(22), "webdav://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(23), "webdavs://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(24), "content://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(25), "usb://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(26), "mtp://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(27), "dlna://");
            VolumeRegistry.pathCodes.put(Integer.valueOf(28), "file://");
        }
    }

    public static void registerRoot(java.lang.String url) {
        try {
            int hostStart = url.indexOf("://");
            if(hostStart > 1 && hostStart <= 8) {
                hostStart += 3;
                int hostEnd = url.indexOf("/", hostStart);
                java.lang.String root = url.substring(0, hostEnd <= 0 ? url.length() : hostEnd);
                synchronized(VolumeRegistry.pathCodes) {
                    DigestAlgorithm hashProvider = HashUtils.quickXorProvider;
                    VolumeRegistry.pathCodes.put(Integer.valueOf(Math.abs(StringUtils2.hashString(root))), root);
                    return;
                }
            }
        }
        catch(Throwable e) {
        }
    }

    public static boolean isRemotePath(java.lang.String path) {
        return !StringUtils2.isEmpty(path) && (StringUtils2.isRelativePath(path) || AppUtils2.isLocalhostUrl(path) || (isNetworkUrl(path)) || path.startsWith(CloudSchemeRegistry.getProvider(49) + "://") || path.startsWith(CloudSchemeRegistry.getProvider(5) + "://") || path.startsWith(CloudSchemeRegistry.getProvider(6) + "://"));
    }

    public static boolean isOrphanStorage(java.lang.String path) {
        if(!StringUtils.getParent(path).equals("/storage") && (!path.startsWith("/storage/") || new File(path).exists())) {
            return false;
        }

        CallerInfo volume = AppImpl.volumeRegistry.findKnownVolume(path);
        return volume == null || "/".equals(volume.path);
    }

    public static boolean isMountedRoot(java.lang.String path) {
        return !StringUtils2.isEmpty(path) && (AppImpl.volumeRegistry.isRestrictedPath(path, false) || path.startsWith(CloudSchemeRegistry.getProvider(7) + "://") || path.startsWith(CloudSchemeRegistry.getProvider(49) + "://"));
    }

    public static java.lang.String getDownloadDir() {
        return StringUtils2.joinPath(VolumeRegistry.getExternalPath(), "Download");
    }

    public static long[] getSpaceInfo(FileEntry9 entry, CallerInfo volume, java.lang.String path) {
        long[] space = null;
        if(volume != null && volume.type != 5) {
            space = volume.getSpace(path);
        }

        if(space == null && entry != null) {
            Properties properties = entry.loadProperties();
            if ((properties != null ? properties.size() : 0)>0)
            {
                java.lang.String free = entry.getProperty("free");
                java.lang.String total = entry.getProperty("total");
                if(!StringUtils2.isEmpty(free) && !StringUtils2.isEmpty(total)) {
                    return new long[]{AppContext.parseLongOr(0x0L, free), AppContext.parseLongOr(0x0L, total)};
                }
            }

        }

        return space;
    }

    public static File getExternalStorageDir() {
        File f = null;
        try {
            f = Environment.getExternalStorageDirectory();
        } catch (Throwable e) {
            //ignored
        }
        if (f != null) {
            return f;
        }
        return new File("/storage/emulated/0");
    }

    public static java.lang.String getItemRecycleBin(FileEntry7 entry) {
        return (entry.getFileSystem() instanceof SdFileSystem) ? VolumeRegistry.getRecycleBin(AppImpl.volumeRegistry.createVolume(entry.path, false)) : VolumeRegistry.getRecycleBin(AppImpl.volumeRegistry.getKnownVolume(VolumeRegistry.getExternalPath()));
    }

    public static java.lang.String getRecycleBin(CallerInfo volume) {
        if(volume == null) {
            return null;
        }

        java.lang.String path = volume.path;
        return "/".equals(path) ? null : StringBuilders.concat(path, "/.recycle");
    }

    public static long alignToBlock(long size, java.lang.String path) {
        CallerInfo volume = AppImpl.volumeRegistry.getKnownVolume(path);
        if(volume != null && volume.getBlockSize() > 0L) {
            long blocks = (long) Math.ceil((double) size / volume.getBlockSize());
            return volume.getBlockSize() * blocks;
        }
        return size;
    }

    public static java.lang.Object getStorageService() {
        if (VolumeRegistry.storageService == null && DeviceInfo.isGingerbreadOrLater()) {
            VolumeRegistry.storageService = AppContext.appContext.getSystemService("storage");
        }
        return VolumeRegistry.storageService;
    }

    public static java.lang.String getVolumeTitle() {
        if (DeviceInfo.isNougatOrLater()) {
            try {
                StorageManager manager = (StorageManager) AppContext.appContext.getSystemService("storage");
                for (StorageVolume volume : manager.getStorageVolumes()) {
                    if (volume.getUuid() != null) {
                        try {
                            return StringUtils2.capitalizeWords(volume.getDescription(AppContext.appContext));
                        } catch (Throwable e) {
                            //ignored
                        }
                    }
                }
            } catch (Throwable e) {
                AppLogger.errorFormat("STORAGE", "TITLE", StringUtils.stackTrace(e));
            }
        }
        return "";
    }


    public static java.lang.Object[] getVolumeListRaw() {
        java.lang.Object[] serviceArgs = new java.lang.Object[]{"mount"};
        java.lang.Object mountService = null;
        java.lang.Object binderObject;
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", serviceArgs[0].getClass());
            if(getService != null) {
                getService.setAccessible(true);
                binderObject = getService.invoke(null, serviceArgs);
            }
            else {
                binderObject = null;
            }
        }
        catch(Throwable e) {
            binderObject = null;
        }

        IBinder binder = (IBinder) binderObject;
        Class[] binderTypes = {IBinder.class};
        java.lang.Object[] binderArgs = {binder};
        try {
            Method asInterface = Class.forName("android.os.storage.IMountService$Stub").getMethod("asInterface", binderTypes);
            if(asInterface != null) {
                asInterface.setAccessible(true);
                mountService = asInterface.invoke(null, binderArgs);
            }
        }
        catch(Throwable e) {
        }

        if(DeviceInfo.isMarshmallowOrLater()) {
            Class[] listTypes = {int.class, java.lang.String.class, int.class};
            return (java.lang.Object[]) ReflectUtils.invokeWithTypes(mountService, "getVolumeList", listTypes, android.os.Process.myUid() / 100000, AppContext.packageName(), 0);
        }

        return (java.lang.Object[]) ReflectUtils.invoke(mountService, "getVolumeList");
    }

    public final synchronized CallerInfo addItem(java.lang.String path, boolean skipProviders) {
        this.refresh();
        return this.lookup(this.knownVolumes, path, false, false, true, skipProviders);
    }

    public final synchronized CallerInfo getVolume(java.lang.String path) {
        this.refresh();
        return this.lookup(this.volumesByPath, path, false, false, true, false);
    }

    public final synchronized CallerInfo createVolume(java.lang.String path, boolean outermost) {
        this.refresh();
        return this.lookup(this.volumesByPath, path, outermost, false, false, false);
    }

    public final synchronized CallerInfo findKnownVolume(java.lang.String path) {
        this.refresh();
        return this.lookup(this.knownVolumes, path, false, true, false, true);
    }

    public final synchronized CallerInfo getKnownVolume(java.lang.String path) {
        this.refresh();
        return this.lookup(this.knownVolumes, path, false, false, false, false);
    }

    // True for "/" and for local paths that lie below none of the known volumes.
    public final boolean isRestrictedPath(java.lang.String path, boolean asFolder) {
        if(!"/".equals(path)) {
            if(StringUtils2.isRelativePath(path)) {
                if(asFolder) {
                    path = StringBuilders.concat(path, "/!f-a-k-e");
                }

                for (java.lang.Object volumePath : this.getPaths(true)) {
                    if(path.startsWith((java.lang.String) volumePath + "/")) {
                        return false;
                    }
                }
                return true;
            }

            return false;
        }
        else {
            return true;
        }

    }

    public final synchronized void refresh() {
        if(this.volumesByPath != null && !this.needsRefresh) {
            return;
        }

        this.syncVolumes();
        this.needsRefresh = false;
        VolumeRegistry.fillPathCodes(this.knownVolumes.keySet());
        synchronized(this.knownPaths) {
            this.knownPaths = new ArrayList();
            this.knownPaths.addAll(this.knownVolumes.keySet());
        }

        ArrayList oldVolumePaths = this.volumePaths;
        synchronized(oldVolumePaths) {
            this.volumePaths = new ArrayList();
            this.volumePaths.addAll(this.volumesByPath.keySet());
        }

        ArrayList oldKnownVolumeList = this.knownVolumeList;
        synchronized(oldKnownVolumeList) {
            this.knownVolumeList = new ArrayList();
            this.knownVolumeList.addAll(this.knownVolumes.values());
        }

        ArrayList oldVolumeList = this.volumeList;
        synchronized(oldVolumeList) {
            this.volumeList = new ArrayList();
            this.volumeList.addAll(this.volumesByPath.values());
        }

    }

    public final HashSet getDeviceMounts() {
        HashSet devicePaths = new HashSet();
        if (DeviceInfo.isMarshmallowOrLater()) {
            if (this.nodeDevicePattern == null) {
                this.nodeDevicePattern = Pattern.compile(".*:[0-9][^0-9][0-9].*");
            }
            for (MountEntry entry : this.mountsByPath.values()) {
                java.lang.String device = entry.device;
                java.lang.String mountPath = entry.mountPath;
                if (this.nodeDevicePattern.matcher(device).matches() && !mountPath.startsWith("/mnt/media_rw/")
                        && (mountPath.contains("-") || entry.device.startsWith("/dev/block/vold/public"))) {
                    devicePaths.add(mountPath);
                }
            }
        }
        return devicePaths;
    }

    public final void readStorageVolumes() {
        List volumes;
        this.volumeLabels.clear();
        try {
            Object service = VolumeRegistry.getStorageService();
            Method method = service.getClass().getMethod("getVolumes");
            method.setAccessible(true);
            volumes = (List) method.invoke(service);
        } catch (Throwable e) {
            volumes = new ArrayList();
        }

        if(volumes == null) {
            return;
        }

        for (Object volume : volumes) {
            try {
                java.lang.String path = (java.lang.String) ReflectUtils.getField(volume, "path");
                java.lang.String fsLabel = (java.lang.String) ReflectUtils.getField(volume, "fsLabel");
                if (!StringUtils2.isEmpty(fsLabel) && !StringUtils2.isEmpty(path)) {
                    java.lang.String label = fsLabel.trim();
                    if (label.toLowerCase(Locale.ROOT).equals("intstorage")) {
                        label = "Internal storage";
                    }
                    java.lang.String flags;
                    try {
                        Object disk = ReflectUtils.getField(volume, "disk");
                        if (disk != null) {
                            Object diskFlags = ReflectUtils.getField(disk, "flags");
                            if (diskFlags != null) {
                                flags = "" + diskFlags;
                            } else {
                                flags = "";
                            }
                        } else {
                            flags = "";
                        }
                    } catch (Throwable e) {
                        flags = "";
                    }

                    this.setLabel(path, label, flags);

                }
            } catch (Throwable e) {
                //ignored
            }
        }
    }

    public final synchronized void invalidate() {
        this.mediaRootCache = null;
        this.needsRefresh = true;
        AppLogger.debugTagged("STORAGE", "Refresh storage list\u2026");
    }

    public final synchronized void syncVolumes() {
        int removable = 0;
        this.volumesByPath = new TreeMap<>(Collections.reverseOrder());
        this.knownVolumes = new TreeMap<>(Collections.reverseOrder());
        this.volumeIds = new ArrayList<>();
        this.mountsByPath = new TreeMap<>(Collections.reverseOrder());
        synchronized(this.mountCache) {
            this.mountCache.clear();
        }

        this.readStorageVolumes();
        File mounts = new File("/proc/mounts");
        if(mounts.exists()) {
            try {
                String[] lines = StringUtils2.splitCached(ThreadUtils.readString(new FileInputStream(mounts), 8192), 0, "\n");
                for (String line : lines) {
                    if (line.trim().length() != 0) {
                        try {
                            String[] fields = StringUtils2.splitCached(line, 0, "\\s+");
                            if (!StringUtils2.isEmpty(fields[1])) {
                                java.lang.String mountPath = StringUtils2.normalizePath(fields[1], false);
                                // lines without all six fields are rejected
                                java.lang.String dumpField = fields[4];
                                java.lang.String passField = fields[5];
                                this.mountsByPath.put(mountPath, new MountEntry(fields[0], fields[1], mountPath, fields[2], fields[3]));
                            }
                        } catch (Throwable e) {
                            AppLogger.errorTagged("SAS", StringUtils.errorMessage(e) + " --> " + line);
                        }
                    }
                }
            } catch (Throwable e) {
                AppLogger.errorFormat("STORAGE", "MOUNT", StringUtils.errorMessage(e));
            }
        }

        if (!DeviceInfo.isNougatOrLater()) {
            this.scanFallback();
        }

        if(DeviceInfo.isMarshmallowOrLater()) {
            int usbIndex = 0;
            for (java.lang.String devicePath : (Set<java.lang.String>) this.getDeviceMounts()) {
                if (StringUtils2.isEmpty(devicePath)) continue;
                this.addMounted(devicePath, 0x4, ResourceStrings.format(R.string.usb, LocaleHelper.currentLocale, new Object[]{java.lang.String.valueOf(usbIndex)}));
                ++usbIndex;

            }
        }
        this.scanStorageRoots();
        if(DeviceInfo.isJellyBeanMr1OrLater()) {
            Map treeVolumes = ExternalStorageMap.getTreeDocs();
            for (java.lang.String volumeId : (Set<java.lang.String>) treeVolumes.keySet()) {

                if(StringUtils2.isEmpty(volumeId) || volumeId.startsWith(VolumeRegistry.getExternalPath() + "/")) {
                    continue;
                }

                TreeDocument document = (TreeDocument) treeVolumes.get(volumeId);
                if (document != null) {
                    this.addMounted(volumeId, 0x6, document.displayName);
                }
            }
        }


        if(DeviceInfo.isLollipopOrLater() && !DeviceInfo.isNougatOrLater()) {
            File extSdCard = new File("/storage/extSdCard");
            if(!this.volumeLabels.containsKey(extSdCard.getPath()) && extSdCard.exists()) {
                this.setLabel(extSdCard.getPath(), LocaleHelper.getString(R.string.sd_card), "sd");
                this.registerVolume(0x3, extSdCard.getPath());
            }

        }

        if(DeviceInfo.isGingerbreadOrLater()) {
            try {
                Object result = Environment.class.getMethod("isExternalStorageRemovable").invoke(Environment.class);
                if (result != null && Boolean.parseBoolean(result.toString())) {
                    removable = 0x1;
                }
            }
            catch(Throwable e) {
                removable = 0x1;
            }

        }

        java.lang.String externalPath = VolumeRegistry.getExternalPath();
        java.lang.String label = LocaleHelper.getString(removable != 0 ? R.string.sd_card : R.string.internal_storage);
        int type = removable != 0 ? 3 : 2;
        Environment.getExternalStorageState();

        this.addMounted(externalPath, type, label);
        this.addMounted("/", 0x1, LocaleHelper.getString(R.string.root));
    }

    public final void scanStorageRoots() {
        if (DeviceInfo.isGingerbreadOrLater()) {
            File[] files = new File("/storage").listFiles();
            if (files != null) {
                for (File file : files) {
                    java.lang.String name = file.getName();
                    Locale locale = Locale.ROOT;
                    if (!name.toLowerCase(locale).startsWith("otg")
                            && !file.getName().toLowerCase(locale).startsWith("usb") || !file.canExecute()) {
                        if ((DeviceInfo.isLollipopMr1() || DeviceInfo.sdkInt() == 21) && !file.getName().equalsIgnoreCase("self")
                                && !file.getName().equalsIgnoreCase("emulated")) {
                            this.registerVolume(3, file.getPath());
                        }
                    } else {
                        this.registerVolume(4, file.getPath());
                    }
                }
            }
            File usbStorage = new File("/mnt/sdcard/usbStorage");
            if (usbStorage.exists() && usbStorage.canExecute()) {
                this.registerVolume(4, usbStorage.getPath());
            } else {
                File usbStorageAlt = new File("/mnt/sdcard/usb_storage");
                if (usbStorageAlt.exists() && usbStorageAlt.canExecute()) {
                    this.registerVolume(4, usbStorageAlt.getPath());
                }
            }
        }
        if (DeviceInfo.isLollipopOrLater()) {
            File secondUser = new File("/storage/emulated/999");
            if (secondUser.exists()) {
                this.setLabel(secondUser.getPath(), LocaleHelper.getString(R.string.sd_card), "int");
                this.registerVolume(2, secondUser.getPath());
            }
            File primary = new File("/storage/self/primary");
            if (primary.exists()) {
                this.setLabel(primary.getPath(), LocaleHelper.getString(R.string.internal_storage), "int");
                this.registerVolume(2, primary.getPath());
            }
        } else {
            if (DeviceInfo.usesLegacyEmulatedPath()) {
                this.registerVolume(2, "/storage/emulated/legacy");
            }
            if (DeviceInfo.usesSdcard0Path() && !DeviceInfo.isLollipopOrLater()) {
                this.registerVolume(3, "/storage/sdcard0");
            }
            if (DeviceInfo.isJellyBeanMr1OrLater()) {
                this.registerVolume(2, "/storage/emulated/0");
                this.registerVolume(2, "/mnt/shell/emulated/0");
            }
            if (DeviceInfo.usesMediaRwSdcard1()) {
                this.registerVolume(3, "/mnt/media_rw/sdcard1");
            }
        }
        if (DeviceInfo.isNougatOrLater()) {
            try {
                for (StorageVolume volume : ((StorageManager) AppContext.appContext.getSystemService("storage")).getStorageVolumes()) {
                    java.lang.String path = ExternalStorageMap.getVolumePath(volume);
                    if (VolumeRegistry.getExternalPath().equals(path)) {
                        continue;
                    }
                    try {
                        boolean emulated = volume.isEmulated();
                        int type = emulated ? 2 : 3;
                        java.lang.String description = volume.getDescription(AppContext.appContext);
                        if (!emulated) {
                            VolumeLabel volumeLabel = (VolumeLabel) this.volumeLabels.get(path);
                            if (volumeLabel != null) {
                                if ("8".equals(volumeLabel.flags)) {
                                    type = 4;
                                }
                                if (!StringUtils2.isEmpty(volumeLabel.name)) {
                                    description = volumeLabel.name;
                                }
                            } else {
                                java.lang.String volumeId = null;
                                try {
                                    Method getId = volume.getClass().getDeclaredMethod("getId");
                                    getId.setAccessible(true);
                                    volumeId = "" + getId.invoke(volume);
                                } catch (Throwable e) {
                                    AppLogger.warnFormat("DOC", "VOL_ID", StringUtils.errorMessage(e));
                                }
                                if (volumeId != null && volumeId.startsWith("public:8")) {
                                    type = 4;
                                }
                            }
                        }
                        this.addMounted(path, type, description);
                        CallerInfo mounted = this.volumesByPath.get(path);
                        if (mounted != null) {
                            mounted.uuid = volume.getUuid();
                        }
                    } catch (Throwable e) {
                        //ignored
                    }
                }
            } catch (Throwable e) {
                java.lang.String codename;
                switch (DeviceInfo.sdkInt()) {
                    case 2:
                        codename = "Petit Four";
                        break;
                    case 3:
                        codename = "Cupcake";
                        break;
                    case 4:
                        codename = "Donut";
                        break;
                    case 5:
                    case 6:
                    case 7:
                        codename = "Eclair";
                        break;
                    case 8:
                        codename = "Froyo";
                        break;
                    case 9:
                    case 10:
                        codename = "Gingerbread";
                        break;
                    case 11:
                    case 12:
                    case 13:
                        codename = "Honeycomb";
                        break;
                    case 14:
                    case 15:
                        codename = "Ice Cream Sandwich";
                        break;
                    case 16:
                    case 17:
                    case 18:
                        codename = "Jelly Bean";
                        break;
                    case 19:
                    case 20:
                        codename = "KitKat";
                        break;
                    case 21:
                    case 22:
                        codename = "Lollipop";
                        break;
                    case 23:
                        codename = "Marshmallow";
                        break;
                    case 24:
                    case 25:
                        codename = "Nougat";
                        break;
                    case 26:
                    case 27:
                        codename = "Oreo";
                        break;
                    case 28:
                        codename = "Pie";
                        break;
                    case 29:
                        codename = "Q";
                        break;
                    case 30:
                        codename = "R";
                        break;
                    case 31:
                        codename = "S";
                        break;
                    case 32:
                        codename = "S_V2";
                        break;
                    case 33:
                        codename = "Tiramisu";
                        break;
                    case 34:
                        codename = "Upside Down Cake";
                        break;
                    case 35:
                        codename = "Vanilla Ice Cream";
                        break;
                    case 36:
                        codename = "Baklava";
                        break;
                    case 37:
                        codename = "Cinnamon Bun";
                        break;
                    case 38:
                        codename = "X";
                        break;
                    default:
                        codename = "0";
                        break;
                }
                AppLogger.errorFormat("STORAGE", codename, StringUtils.stackTrace(e));
            }
        }
        this.registerVolume(2, "/mnt/sdcard");
        this.registerVolume(2, "/sdcard");
    }

    public final void registerVolume(int type, java.lang.String path) {
        VolumeLabel volumeLabel = (VolumeLabel) this.volumeLabels.get(path);
        java.lang.String label;
        if (volumeLabel != null) {
            label = volumeLabel.name;
        } else {
            label = "";
        }
        if (StringUtils2.isEmpty(label)) {
            if (type == 2) {
                label = LocaleHelper.getString(R.string.internal_storage);
            } else if (type == 3) {
                label = LocaleHelper.getString(R.string.sd_card);
            } else if (type == 4) {
                label = ResourceStrings.format(R.string.usb, LocaleHelper.currentLocale, new Object[]{""});
            } else {
                label = StringUtils2.getFileName(path, false, false);
            }
        }
        CallerInfo volume = new CallerInfo(path, type, label, 0);
        this.volumesByPath.put(path, volume);
    }

    public final void scanFallback() {
        try {
            Object[] volumes = VolumeRegistry.getVolumeListRaw();
            if(volumes != null) {
                if(this.usbPattern == null) {
                    this.usbPattern = Pattern.compile("^.*(?i)(usb|otg).*");
                }

                if(DeviceInfo.isNougatOrLater()) {
                    int usbIndex = 0;

                    for (Object volume : volumes) {
                        java.lang.String path = ExternalStorageMap.getVolumePath((StorageVolume) volume);
                        if (StringUtils2.isEmpty(path)) continue;
                        Boolean removable = (Boolean) ReflectUtils.invoke(volume, "isRemovable");
                        int nextUsbIndex;
                        java.lang.String label;
                        int type;
                        if (removable != null && removable) {
                            if (this.usbPattern.matcher(path).matches()) {
                                nextUsbIndex = usbIndex + 1;
                                label = ResourceStrings.format(R.string.usb, LocaleHelper.currentLocale, new Object[]{java.lang.String.valueOf(usbIndex)});
                                type = 4;
                            } else {
                                label = ResourceStrings.format(R.string.sd_card, LocaleHelper.currentLocale, new Object[]{usbIndex});
                                nextUsbIndex = usbIndex;
                                type = 3;
                            }
                        } else {
                            java.lang.String externalPath = VolumeRegistry.getExternalPath();
                            if (DeviceInfo.isHoneycombOrLater() && Environment.isExternalStorageEmulated() || !path.equals(externalPath)) {
                                label = ResourceStrings.format(R.string.internal_storage, LocaleHelper.currentLocale, new Object[]{usbIndex});
                                type = 2;
                            } else {
                                label = ResourceStrings.format(R.string.sd_card, LocaleHelper.currentLocale, new Object[]{usbIndex});
                                type = 3;
                            }
                            nextUsbIndex = usbIndex;
                        }

                        java.lang.String state = (java.lang.String) ReflectUtils.invoke(volume, "getState");
                        if (state == null) {
                            state = "removed";
                            for (java.lang.String mountPath : this.mountsByPath.keySet()) {
                                if (path.equals(mountPath)) {
                                    state = "mounted";
                                    break;
                                }
                            }
                        }
                        if ("mounted".equalsIgnoreCase(state)) {
                            this.addMounted(path, type, label);
                        } else {
                            this.volumesByPath.put(path, new CallerInfo(path, type, label, 0));
                        }
                        usbIndex = nextUsbIndex;
                    }

                    return;
                }
            }
        }
        catch(Throwable e) {
            AppLogger.errorTagged("STORAGE", StringUtils.errorMessage(e));
        }

        if(this.usbPattern == null) {
            this.usbPattern = Pattern.compile("^.*(?i)(usb|otg).*");
        }

        if(this.removablePattern == null) {
            this.removablePattern = Pattern.compile("^.*(?i)(removable|ext|sdcard[0-9]).*");
        }

        Set<java.lang.String> envPaths = new HashSet<>();
        try {
            File environ = new File("/proc/" + android.os.Process.myPid() + "/environ");
            if(environ.canRead()) {
                String content = ThreadUtils.readString(new FileInputStream(environ), 32768);
                if(this.environPattern == null) {
                    this.environPattern = Pattern.compile("EXTERNAL_STORAGE([0-9]?)=([^\u0000\\s]+)");
                }

                Matcher matcher = this.environPattern.matcher(content);
                while(matcher.find()) {
                    java.lang.String match = matcher.group();
                    envPaths.add(match.substring(match.indexOf("=") + 1));
                }

            }
        }
        catch(Throwable e) {
        }

        envPaths.remove(VolumeRegistry.getExternalPath());
        int usbIndex = 0;
        for (java.lang.String mountPath : this.mountsByPath.keySet()) {
            if (envPaths.contains(mountPath)) {
                if (this.removablePattern.matcher(mountPath).matches()) {
                    this.addMounted(mountPath, 0x3, LocaleHelper.getString(R.string.sd_card));
                } else if (this.usbPattern.matcher(mountPath).matches()) {
                    this.addMounted(mountPath, 0x4, ResourceStrings.format(R.string.usb, LocaleHelper.currentLocale, new Object[]{java.lang.String.valueOf(usbIndex)}));
                    ++usbIndex;
                } else {
                    AppLogger.warnTagged("STORAGE", "Unknown path: " + mountPath);
                }
                envPaths.remove(mountPath);
                continue;
            }
            if (!DeviceInfo.isLollipopMr1() && DeviceInfo.sdkInt() != 21 || !mountPath.startsWith("/storage/")) {
                continue;
            }
            MountEntry entry = this.mountsByPath.get(mountPath);
            if (entry != null && "fuse".equalsIgnoreCase(entry.fsType) && !mountPath.endsWith("/self") && !mountPath.endsWith("/emulated")) {
                this.addMounted(mountPath, 0x3, LocaleHelper.getString(R.string.sd_card));
            }
        }

        int envUsbIndex = 0;
        for (java.lang.String envPath : envPaths) {
            if (this.removablePattern.matcher(envPath).matches()) {
                java.lang.String label = LocaleHelper.getString(R.string.sd_card);
                CallerInfo volume = new CallerInfo(envPath, 0x3, label, 0);
                this.volumesByPath.put(envPath, volume);
                continue;
            }
            if (this.usbPattern.matcher(envPath).matches()) {
                java.lang.String label = ResourceStrings.format(R.string.usb, LocaleHelper.currentLocale, new Object[]{java.lang.String.valueOf(envUsbIndex)});
                CallerInfo volume = new CallerInfo(envPath, 0x4, label, 0);
                this.volumesByPath.put(envPath, volume);
                ++envUsbIndex;
                continue;
            }
            AppLogger.warnTagged("STORAGE", "Unknown path: " + envPath);

        }

    }

    // outermost: widest match below "/"; localOnly: ignore non-local paths;
    // exact: match the key itself; skipProviders: hide document provider volumes
    public final synchronized CallerInfo lookup(TreeMap<java.lang.String, CallerInfo> map, java.lang.String path, boolean outermost, boolean localOnly, boolean exact, boolean skipProviders)
    {
        CallerInfo found = null;
        if(StringUtils2.isEmpty(path)) {
            return null;
        }

        if(StringUtils2.isRelativePath(path)) {
            if(map == null) {
                return null;
            }

            if(exact) {
                synchronized(map) {
                    CallerInfo volume = map.get(path);
                    if(volume == null || !skipProviders || volume.type != 0x6) {
                        return volume;
                    }
                }
                return null;
            }

            synchronized(map) {
                for (CallerInfo volume : map.values()) {
                    if(outermost && "/".equals(volume.path) || !VolumeRegistry.isUnderPath(path, volume.path)) {
                        continue;
                    }

                    if(!outermost) {
                        return volume;
                    }

                    found = volume;
                }

                return found;
            }
        }

        if(localOnly) {
            return null;
        }

        if(FileUrlCheck.isCategoryUrl(path)) {
            if(exact && path != null && path.lastIndexOf("/") == 13) {
                return new CallerInfo(path, 0x0, "cattitle", 0);
            }
            return null;
        }

        ErrorReporter2 identifier = new ErrorReporter2(path);
        if(exact && !IoUtils.getPathPart(identifier).equals("/")) {
            return null;
        }

        AlgorithmId provider = CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(identifier));
        return new CallerInfo(IoUtils.getRootUrl(identifier), 0x5, provider != null ? provider.label : identifier.getHost(), 0);
    }

    public final void setLabel(java.lang.String path, java.lang.String name, java.lang.String flags) {
        LinkedHashMap labels = this.volumeLabels;

        VolumeLabel volumeLabel = (VolumeLabel) labels.get(path);
        if(volumeLabel == null) {
            volumeLabel = new VolumeLabel();
            labels.put(path, volumeLabel);
        }

        volumeLabel.name = name;
        volumeLabel.flags = flags;
    }

    public final void addMounted(java.lang.String path, int type, java.lang.String label) {
        if(this.knownVolumes.containsKey(path)) {
            return;
        }

        CallerInfo volume = new CallerInfo(path, type, label, 0);
        this.volumesByPath.put(path, volume);
        if(DeviceInfo.isMarshmallowOrLater()) {
            if((type == 0x3) || type == 0x4) {
                java.lang.String mediaRwPath = "/mnt/media_rw/" + StringUtils2.getFileName(path, false, false);
                if(this.findMountFor(mediaRwPath, false) != null) {
                    CallerInfo mirror = new CallerInfo(mediaRwPath, volume.type, volume.label, 0);
                    this.volumesByPath.put(mediaRwPath, mirror);
                }
            }
        }

        this.knownVolumes.put(path, volume);
        java.lang.String kind;
        switch(type) {
            case 1: {
                kind = "SYSTEM";
                break;
            }
            case 2: {
                kind = "PRIMARY";
                break;
            }
            case 3: {
                kind = "EXTERNAL";
                break;
            }
            case 4: {
                kind = "USB";
                break;
            }
            case 5: {
                kind = "NETWORK";
                break;
            }
            case 6: {
                kind = "PROVIDER";
                break;
            }
            default: {
                kind = "UNKNOWN";
                break;
            }
        }

        AppLogger.infoTagged("STORAGE", new StringBuilder(kind).append(" ").append(path).toString());
        this.volumeIds.add(Integer.valueOf(StringUtils2.hashString(StringUtils2.joinPath(path, ".android_secure"))));
    }

    public final LinkedHashSet getUsbVolumes() {
        LinkedHashSet usbVolumes = new LinkedHashSet();
        if(DeviceInfo.isMarshmallowOrLater()) {
            for (CallerInfo volume : (List<CallerInfo>) this.getVolumes(true)) {
                if(volume.type == 0x4) {
                    usbVolumes.add(volume);
                }

            }

        }

        return usbVolumes;
    }

    public final synchronized List getPaths(boolean known) {
        this.refresh();
        return known ? this.knownPaths : this.volumePaths;
    }

    /** The mounted USB volumes (type 4), in listing order. */
    public final synchronized LinkedHashSet getVolumes() {
        return this.getUsbVolumes();
    }

    public final synchronized List getVolumes(boolean known) {
        this.refresh();
        return known ? this.knownVolumeList : this.volumeList;
    }

    public final MountEntry getMountForPath(java.lang.String path) {
        if(StringUtils2.isEmpty(path)) {
            return null;
        }

        synchronized(this.mountCache) {
            MountEntry cached = (MountEntry) this.mountCache.get(path);
            if(cached != null) {
                return cached;
            }
        }

        boolean isRoot = "/".equals(path);
        TreeMap<java.lang.String, MountEntry> mounts = this.mountsByPath;
        MountEntry found = null;
        if(!isRoot) {
            for (Map.Entry<java.lang.String, MountEntry> entry : mounts.entrySet()) {
                if (isUnderPath(path, entry.getKey())) {
                    found = entry.getValue();
                    break;
                }
            }
        }
        else {
            found = mounts.get("/");
        }

        if (found != null) {
            synchronized (this.mountCache) {
                this.mountCache.put(path, found);
            }
            return found;
        }

        return found;
    }

    public final MountEntry findMountFor(java.lang.String path, boolean refreshFirst) {
        if(refreshFirst) {
            this.refresh();
        }

        for (MountEntry entry : this.mountsByPath.values()) {
            if(VolumeRegistry.isUnderPath(path, entry.mountPath)) {
                return entry;
            }
        }

        return null;
    }
}
