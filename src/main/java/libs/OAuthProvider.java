/*
 * Builds a storage engine for a NetFileSystem from a numeric kind, then answers per-kind questions
 * by switching on that kind and otherwise deferring to the superclass. These questions cover
 * remote path encoding, link support, download URLs, hash algorithms, default settings and
 * custom-app support. The kind is fixed at construction: the first constructor sets 0, the second
 * 9, and the third takes it from the caller and maps it to an engine class plus a variant byte.
 * Every override branches on kind, so a new kind needs a constructor case and an entry in each
 * override that should treat it differently.
 */
package libs;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

final public class OAuthProvider extends NetFileSystem {

    /**
     * Set once by each constructor; selects the engine and drives every override below. Kind 1 can
     * only arrive through the third constructor, where it falls into the default engine branch.
     */
    public final byte kind;

    /**
     * Kind 0; compressLevel and groupId are passed straight to the engine.
     */
    public OAuthProvider(String defaultPath, Charset charset, boolean sticky, String name, boolean secure, boolean ssl, boolean inplace, long compressLevel, String cacheMode, int userId, long groupId) {
        BackblazeStorage localProvider;
        kind = 0;
        localProvider = new BackblazeStorage(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, groupId);
        this.engine = localProvider;
    }

    /**
     * Kind 9: the engine takes userId and groupId first, then the resolved app id, secret and
     * redirect URI. Unlike the other constructors it takes no compressLevel.
     */
    public OAuthProvider(int userId, long groupId, String defaultPath, String name, String cacheMode, String clientId, String clientSecret, String redirectUri, Charset charset, boolean sticky, boolean secure, boolean ssl, boolean inplace) {
        CloudProvider localProvider;
        kind = 9;
        // empty values fall back to the built-in app registration
        String appId = "00000000-0000-0000-0000-000000000000";
        // A non-empty clientId replaces the default, so clientId "abc" gives appId "abc".
        if (!StringUtils2.isEmpty(clientId))
            appId = clientId;
        String appSecret = clientSecret;
        if (StringUtils2.isEmpty(clientSecret))
            appSecret = "";
        String redirect = redirectUri;
        if (StringUtils2.isEmpty(redirectUri))
            redirect = "msal00000000-0000-0000-0000-000000000000://auth";
        localProvider = new CloudProvider(userId, groupId, defaultPath, appId, appSecret, redirect, name, cacheMode, charset, sticky, secure, ssl, inplace);
        this.engine = localProvider;
    }

    /**
     * Each case picks an engine class and, where one class serves several kinds, a variant byte;
     * for example kind 4 builds CloudProvider variant 2 and kind 11 CloudDriveProvider variant 2.
     * Any unlisted kind, including 0, 1 and 9, gets CloudServiceProvider variant 2 but keeps its
     * own kind value, so the overrides still act on that number and not on the engine it got.
     */
    public OAuthProvider(String defaultPath, Charset charset, boolean sticky, String name, boolean secure, boolean ssl, boolean inplace, long compressLevel, String cacheMode, int userId, byte kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.engine = new TokenStorage(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId);
                return;
            case 3:
                this.engine = new CloudProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 1);
                return;
            case 4:
                this.engine = new CloudProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 2);
                return;
            case 5:
                this.engine = new CloudDriveProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 3);
                return;
            case 6:
                this.engine = new MailRuStorage(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId);
                return;
            case 7:
                this.engine = new CloudDriveProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 0);
                return;
            case 8:
                this.engine = new CloudServiceProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 0);
                return;
            case 10:
                this.engine = new CloudDriveProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 1);
                return;
            case 11:
                this.engine = new CloudDriveProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 2);
                return;
            case 12:
                this.engine = new TeraBoxStorage(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId);
                return;
            case 13:
                this.engine = new CloudServiceProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 1);
                return;
            case 14:
                this.engine = new CloudServiceProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 3);
                return;
            default:
                this.engine = new CloudServiceProvider(defaultPath, charset, sticky, name, secure, ssl, inplace, compressLevel, cacheMode, userId, (byte) 2);
                return;
        }
    }

    /**
     * Kinds 1, 4, 5, 6, 8, 10, 13 and 14 run the node's path through IoUtils.encode; others use
     * the superclass mapping. toRemotePath uses the same kind set, so change both together to keep
     * node paths and plain paths in the same form.
     */
    @Override
    public String getRemotePath(FileEntry7 node) {
        switch (kind) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 13:
            case 14:
                return IoUtils.encode(node.path);
            default:
                return super.getRemotePath(node);
        }
    }

    /**
     * Kinds 2, 3, 7, 9, 11 and 12 report link support outright; this is a different set from the
     * one used for path encoding.
     */
    @Override
    public boolean supportsLinks() {
        switch (kind) {
            case 2:
            case 3:
            case 7:
            case 9:
            case 11:
            case 12:
                return true;
            default:
                return super.supportsLinks();
        }
    }

    /**
     * Only kind 6 asks its engine for the URL, through addEntry: with path true it passes the
     * encoded node path, otherwise the stored remotePath, together with the flag.
     */
    @Override
    public String getDownloadUrl(FileEntry7 node, boolean path) throws Exception {
        switch (kind) {
            case 6:
                return this.engine.addEntry(node, path ? IoUtils.encode(node.path) : node.remotePath, path);
            default:
                return super.getDownloadUrl(node, path);
        }
    }

    /**
     * String counterpart of getRemotePath, with the same kind set.
     */
    @Override
    public String toRemotePath(String path) {
        switch (kind) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 13:
            case 14:
                return IoUtils.encode(path);
            default:
                return super.toRemotePath(path);
        }
    }

    /**
     * Kinds 0, 7, 8, 12 and 13 advertise SHA-1 only, and kind 9 adds a second algorithm. Every
     * other kind takes the superclass list, including kinds 2 to 6, which are listed explicitly.
     */
    @Override
    public String[] getHashAlgorithms() {
        switch (kind) {
            case 0:
                return new String[]{"SHA-1"};
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return super.getHashAlgorithms();
            case 7:
                return new String[]{"SHA-1"};
            case 9:
                return new String[]{"SHA-1", "QuickXor"};
            case 8: return new String[]{"SHA-1"};
            case 12: return new String[]{"SHA-1"};
            case 13: return new String[]{"SHA-1"};
            default:
                return super.getHashAlgorithms();
        }
    }

    /**
     * Adds per-kind keys to the map from super.getDefaults(). Kind 0 adds a share duration of
     * 86400 seconds, which is one day. The listed kinds add an empty external_login, and kind 9
     * adds that plus empty client_id, client_secret and redirect_uri. Kinds not listed, such as 1,
     * 6, 7 and 11, get the superclass map as it is.
     */
    @Override
    public LinkedHashMap getDefaults() {
        switch (kind) {
            case 0:
                LinkedHashMap<String, String> map = super.getDefaults();
                map.put("share_duration_seconds", "86400");
                return map;
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 10:
            case 12:
            case 13:
            case 14:
                LinkedHashMap map5 = super.getDefaults();
                map5.put("external_login", "");
                return map5;
            case 9:
                LinkedHashMap map9 = super.getDefaults();
                map9.put("external_login", "");
                map9.put("client_id", "");
                map9.put("client_secret", "");
                map9.put("redirect_uri", "");
                return map9;
            default:
                return super.getDefaults();
        }
    }

    /**
     * Only kinds 9 and 12 turn this on; other kinds defer to the superclass.
     */
    @Override
    public boolean supportsCustomApp() {
        switch (kind) {
            case 9:
                return true;
            case 12:
                return true;
            default:
                return super.supportsCustomApp();
        }
    }

}
