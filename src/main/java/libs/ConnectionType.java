package libs;

/**
 * The storage kinds CloudSchemeRegistry.getProvider hands out by id. Each is an AlgorithmId:
 * code = the id, name = the URL scheme (found by scheme through CloudSchemeRegistry.cache), label,
 * enabled = matched by the fixed API host of its parser URL instead, secure = TLS,
 * isPublic = its links open without the app's login (cloud storages sign in through the browser
 * and give public links; the storage dialog asks them no user or password). Kinds whose scheme
 * and host the code does not show stay null (ids 26, 28, 37, 48, 50, 52),
 * as getProvider's unused ids are.
 */
public final class ConnectionType {
    public static final AlgorithmId FTP = lan(0, "ftp", "FTP", false);
    public static final AlgorithmId FTPS = lan(1, "ftps", "FTPS", true);
    public static final AlgorithmId FTPES = lan(2, "ftpes", "FTPES", true);
    public static final AlgorithmId SFTP = lan(3, "sftp", "SFTP", true);
    public static final AlgorithmId SCP = lan(4, "scp", "SCP", true);
    public static final AlgorithmId SMB = lan(5, "smb", "SMB", false);
    public static final AlgorithmId NFS = lan(6, "nfs", "NFS", false);
    public static final AlgorithmId BLUETOOTH = lan(7, "btgoep", "Bluetooth", false);
    public static final AlgorithmId WEBDAV_DAV = lan(8, "dav", "WebDAV", false);
    public static final AlgorithmId WEBDAV_DAVS = lan(9, "davs", "WebDAV (TLS)", true);
    public static final AlgorithmId WEBDAV = lan(10, "webdav", "WebDAV", false);
    public static final AlgorithmId WEBDAVS = lan(11, "webdavs", "WebDAV (TLS)", true);
    /** Plain web folders and links: open without a login. */
    public static final AlgorithmId HTTP_WEBDAV = new AlgorithmId(12, "http", "HTTP", false, "http://", false, false, 0, true);
    public static final AlgorithmId HTTPS_WEBDAV = new AlgorithmId(13, "https", "HTTPS", false, "https://", true, false, 0, true);
    public static final AlgorithmId BOX = cloud(14, "box", "Box", null);
    public static final AlgorithmId DROPBOX = cloud(15, "dropbox", "Dropbox", null);
    public static final AlgorithmId GDRIVE = cloud(16, "gdrive", "Google Drive", null);
    /** Ids 17 and 18 (personal and business) are one kind; SharePoint hosts count as its host. */
    public static final AlgorithmId ONEDRIVE = cloud(17, "onedrive", "OneDrive", "graph.microsoft.com");
    public static final AlgorithmId SUGARSYNC = cloud(19, "sugarsync", "SugarSync", null);
    public static final AlgorithmId MEGA = cloud(20, "mega", "MEGA", null);
    public static final AlgorithmId BACKBLAZE = cloud(21, "backblaze", "Backblaze B2", null);
    public static final AlgorithmId TERABOX = cloud(22, "terabox", "TeraBox", null);
    public static final AlgorithmId MEDIAFIRE = cloud(23, "mediafire", "MediaFire", null);
    public static final AlgorithmId FORSYNC = cloud(24, "4sync", "4sync", null);
    public static final AlgorithmId FORSHARED = cloud(25, "4shared", "4shared", null);
    public static final AlgorithmId SCHEME_26 = null;
    /**
     * Ids 27, 31, 32, 33 and 35 follow the order of VolumeRegistry's cloud host list (after 4shared:
     * idrive, baidu, vdisk, hubic, meocloud, hidrive, yandex, amazon, pcloud), with the ids that
     * getProvider leaves out skipped; the add-storage menu (ItemClickListener) names them.
     */
    public static final AlgorithmId BAIDU = cloud(27, "baidu", "Baidu", null);
    public static final AlgorithmId SCHEME_27 = BAIDU;
    public static final AlgorithmId SCHEME_28 = null;
    public static final AlgorithmId MEO = cloud(31, "meo", "MEO Cloud", null);
    public static final AlgorithmId SCHEME_31 = MEO;
    public static final AlgorithmId HIDRIVE = cloud(32, "hidrive", "HiDrive", null);
    public static final AlgorithmId SCHEME_32 = HIDRIVE;
    public static final AlgorithmId YANDEX = cloud(33, "yandex", "Yandex Disk", null);
    public static final AlgorithmId SCHEME_33 = YANDEX;
    public static final AlgorithmId PCLOUD = cloud(35, "pcloud", "pCloud", null);
    public static final AlgorithmId SCHEME_35 = PCLOUD;
    public static final AlgorithmId SCHEME_37 = null;
    /** EncryptionChecker.createBackend builds the Mail.ru engine (MailRuStorage) for id 39. */
    public static final AlgorithmId MAILRU = cloud(39, "mailru", "Mail.ru Cloud", "cloud.mail.ru");
    public static final AlgorithmId CONTENT = lan(47, "content", "Documents", false);
    public static final AlgorithmId SCHEME_48 = null;
    public static final AlgorithmId DLNA = lan(49, "dlna", "DLNA", false);
    public static final AlgorithmId SCHEME_50 = null;
    public static final AlgorithmId USB = lan(51, "usb", "USB", false);
    public static final AlgorithmId SCHEME_52 = null;

    private ConnectionType() {
    }

    /** A storage reached by its own address: found by scheme, with a login. */
    private static AlgorithmId lan(int code, String scheme, String label, boolean secure) {
        return new AlgorithmId(code, scheme, label, false, scheme + "://", secure, false, 0, false);
    }

    /** A cloud storage: found by its API host where the code names it, else by scheme. */
    private static AlgorithmId cloud(int code, String scheme, String label, String host) {
        return new AlgorithmId(code, scheme, label, host != null, host != null ? "https://" + host : scheme + "://", true,
                false, 0, true);
    }
}
