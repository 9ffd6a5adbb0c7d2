package libs;

import com.fenbemex.AppImpl;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import jcifs.netbios.NbtAddress;

public final class ProxyProbe extends NetFileSystem {
    public final boolean lenient;

    @Override
    public String getRemotePath(FileEntry7 pi) {
        return pi.path;
    }

    /** A WebDAV item's id is its path, as in getRemotePath. */
    @Override
    public String resolveId(String path) {
        return path;
    }

    public ProxyProbe(String host, Boolean secure, Charset charset, boolean a,
               String ua, boolean share, boolean eFp, boolean v,
               long tt, String base, int apiV, String jwt, boolean s, boolean lenient) {

        FileEntry9 p = AppImpl.zipHelper.getEntry(14, StringUtils2.resolvePath(host));
        KeyCredentials key = null;
        String keyPath;
        // Credentials are attached only when the saved entry exists and its key_path is not empty.
        // The path is trimmed, and the passphrase may be null.
        if (p != null && !StringUtils2.isEmpty(keyPath = p.getProperty("key_path"))) {
            String passphrase = p.getProperty("passphrase");
            key = new KeyCredentials(keyPath.trim(), passphrase, (byte) 1);
        }
        this.lenient = lenient;
        this.engine = new WebDavFileSystem(host, secure, charset, a, ua, share, eFp,
                v, tt, base, apiV, jwt, s, key);

    }

    public static String[] probe(String prefix, String host, int port,
                                 String token) {
        String proxyId = prefix + "://" + host + ":" + port;
        ProxyProbe fs = null;

        try {
            // These scheme/port pairs return null without making any connection.
            if (port == 443 && prefix.equals("http")) {
                return null;
            }

            if (port == 81 && prefix.equals("https")) {
                return null;
            }
            fs = new ProxyProbe(proxyId, false, Charsets2.UTF_8, true, null,
                    false, false, false, 300, null, 4, token, false, false);
            fs.engine.login(proxyId, "", "", "");

            if (port == 443 || port == 81) {
                boolean isNas = false;
                try {
                    ((WebDavFileSystem) fs.engine).probe(proxyId);
                    isNas = true;
                } catch (Throwable th) {
                    isNas = false;
                }

                if (isNas) {
                    // "PC" is kept whenever the NetBIOS lookup throws or returns no names.
                    String netbiosName = "PC";
                    try {
                        NbtAddress[] names = NbtAddress.getAllByAddress(NbtAddress.getByName(host, 0, null));
                        if (names.length > 0) {
                            netbiosName = names[0].getHostName();
                        }
                    } catch (Throwable th) {
                    }
                    // The returned scheme depends on the port: 443 gives https and 81 gives http,
                    // whatever the prefix was.
                    return new String[]{netbiosName,
                            (port == 443 ? "https" : "http") + "://" + host
                                    + ":" + port};
                } else {
                    return null;
                }
            } else {
                try {
                    // When dataOf succeeds, its result is returned as is, and the probe below is
                    // skipped.
                    return fs.engine.dataOf(proxyId);
                } catch (Throwable th) {
                }

                boolean isNas = false;
                try {
                    ((WebDavFileSystem) fs.engine).probe(proxyId);
                    isNas = true;
                } catch (Throwable th) {
                    isNas = false;
                }

                if (isNas) {
                    return new String[]{
                            "",
                            (port == 443 || port == 4430 || port == 1443 ? "https"
                                    : "http") + "://" + host + ":" + port};
                } else {
                    return null;
                }
            }
        } catch (Throwable th) {

        } finally {
            try {
                if (fs != null) {
                    // Disconnect failures are ignored, so they cannot replace the value already
                    // being returned.
                    fs.disconnect(false);
                }
            } catch (Throwable th) {
            }
        }

        return null;
    }

    @Override
    public boolean isLenient(boolean upconv) {
        // The argument is ignored; the value is fixed when the object is constructed.
        return lenient;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public LinkedHashMap getDefaults() {
        LinkedHashMap configMap = super.getDefaults();
        configMap.put("limited", "yes");

        configMap.put("auth_type", "");
        configMap.put("direct_copy", "");
        // These two keys are the properties the constructor reads to build key credentials.
        configMap.put("key_path", "");
        configMap.put("passphrase", "");

        return configMap;
    }

    @Override
    public String normalizeUrl(String url) {
        return url;
    }

}
