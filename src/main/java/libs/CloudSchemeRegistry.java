/*
 * Resolves a connection reference to a numeric provider id, with 53 meaning no match. getCloudId
 * first calls findCloudId, which compares the reference's host with the host of each enabled
 * provider that getProvider returns. Only when that finds nothing does getCloudId fall back to the
 * shared scheme cache. getProvider is a fixed table from id to provider constant, and findCloudId
 * walks it from 0 to 52.
 */
package libs;

import java.util.HashMap;

public abstract class CloudSchemeRegistry {
    public static final HashMap cache = new HashMap();

    /**
     * Returns the code of the first enabled provider whose parser host equals the reference's
     * host. Any failure, including one thrown while walking the table, is logged under
     * CHECK_CLOUDS with the reference's text and yields 53.
     */
    public static int findCloudId(ErrorReporter2 ref) {
        try {
            String host = ref.getHost();
            // The two hosts are folded into one, so a reference on sharepoint.com matches the
            // provider whose parser host is graph.microsoft.com.
            if ("sharepoint.com".equals(host) || "onedrive.live.com".equals(host)) {
                host = "graph.microsoft.com";
            }
            for (int cloudId = 0; cloudId < 53; cloudId++) {
                AlgorithmId info = getProvider(cloudId);
                // Null table slots and disabled providers are skipped. The result is the
                // provider's own code, not the loop index, so ids 17 and 18, which both map to
                // ONEDRIVE, give the same answer.
                if (info != null && info.enabled) {
                    String cloudHost = info.parser.getHost();
                    if (cloudHost.equals(host)) {
                        return info.code;
                    }
                }
            }
            return 53;
        } catch (Throwable th) {
            AppLogger.errorTagged("CHECK_CLOUDS", ref.toString());
            return 53;
        }
    }

    /**
     * A null reference returns 53 at once. Host matching takes priority; the cache is read only
     * when findCloudId returns 53.
     */
    public static int getCloudId(ErrorReporter2 ref) {
        if (ref != null) {
            int cloudId = findCloudId(ref);
            if (cloudId != 53) {
                return cloudId;
            }
            // The cache maps each kind's scheme name to its id (AlgorithmId).
            String key = ref.uri instanceof UrlParts && ((UrlParts) ref.uri).scheme != null
                    ? ((UrlParts) ref.uri).scheme.toLowerCase(java.util.Locale.ROOT) : null;
            Integer cacheId;
            // The lookup needs a scheme, a key present in the cache and a non-null Integer for it;
            // otherwise control falls through to 53. For example, a UrlParts with scheme "SMB" is
            // looked up as "smb".
            if (key != null && cache.containsKey(key) && (cacheId = (Integer) cache.get(key)) != null) {
                return cacheId.intValue();
            }
        }
        return 53;
    }

    public static AlgorithmId getProvider(int id) {
        switch (id) {
            case 0: return ConnectionType.FTP;
            case 1: return ConnectionType.FTPS;
            case 2: return ConnectionType.FTPES;
            case 3: return ConnectionType.SFTP;
            case 4: return ConnectionType.SCP;
            case 5: return ConnectionType.SMB;
            case 6: return ConnectionType.NFS;
            case 7: return ConnectionType.BLUETOOTH;
            case 8: return ConnectionType.WEBDAV_DAV;
            case 9: return ConnectionType.WEBDAV_DAVS;
            case 10: return ConnectionType.WEBDAV;
            case 11: return ConnectionType.WEBDAVS;
            case 12: return ConnectionType.HTTP_WEBDAV;
            case 13: return ConnectionType.HTTPS_WEBDAV;
            case 14: return ConnectionType.BOX;
            case 15: return ConnectionType.DROPBOX;
            case 16: return ConnectionType.GDRIVE;
            case 17: case 18: return ConnectionType.ONEDRIVE;
            case 19: return ConnectionType.SUGARSYNC;
            case 20: return ConnectionType.MEGA;
            case 21: return ConnectionType.BACKBLAZE;
            case 22: return ConnectionType.TERABOX;
            case 23: return ConnectionType.MEDIAFIRE;
            case 24: return ConnectionType.FORSYNC;
            case 25: return ConnectionType.FORSHARED;
            case 26: return ConnectionType.SCHEME_26;
            case 27: return ConnectionType.SCHEME_27;
            case 28: return ConnectionType.SCHEME_28;
            // These ids have no provider and return null, so callers must check the result, as
            // findCloudId does.
            case 29: case 30: case 34: case 36: case 38: case 40:
            case 41: case 42: case 43: case 44: case 45: case 46: case 53: return null;
            case 31: return ConnectionType.SCHEME_31;
            case 32: return ConnectionType.SCHEME_32;
            case 33: return ConnectionType.SCHEME_33;
            case 35: return ConnectionType.SCHEME_35;
            case 37: return ConnectionType.SCHEME_37;
            case 39: return ConnectionType.MAILRU;
            case 47: return ConnectionType.CONTENT;
            case 48: return ConnectionType.SCHEME_48;
            case 49: return ConnectionType.DLNA;
            case 50: return ConnectionType.SCHEME_50;
            case 51: return ConnectionType.USB;
            case 52: return ConnectionType.SCHEME_52;
            // Ids below 0 or above 53 are logged and then rejected with a RuntimeException.
            default:
                AppLogger.debugDefault("RuntimeException > Wrong Scheme: " + id);
                throw new RuntimeException();
        }
    }
}
