package libs;

import java.nio.charset.Charset;

/**
 * Stand-in: the engine of the cloud storages of OneDrive, Dropbox and OAuthProvider kinds 3 and 4 (kind tells which), each
 * reached through its own sign-in service, which is not rebuilt here. It holds the connection
 * settings like every BaseHttp engine, so the storage can be set up and opened; signing in and
 * every remote operation end in BaseHttp's not-implemented failure.
 */
public final class CloudProvider extends BaseHttp {
    public final byte kind;

    public CloudProvider(String address, Charset charset, boolean requireAuth, String proxy, boolean logRequests, boolean loadCookies, boolean userAgentFlag, long pool, String userAgent, int timeout, byte kind) {
        super(address, charset, requireAuth, proxy, logRequests, loadCookies, userAgentFlag, pool, userAgent, timeout);
        this.kind = kind;
    }

    /** OneDrive: the app registration (client id and secret) is kept as the consumer credentials. */
    public CloudProvider(int timeout, long pool, String address, String clientId, String clientSecret, String redirectUri, String proxy, String userAgent, Charset charset, boolean requireAuth, boolean logRequests, boolean loadCookies, boolean userAgentFlag) {
        super(address, charset, requireAuth, proxy, logRequests, loadCookies, userAgentFlag, pool, userAgent, timeout);
        this.kind = 0;
        credentials = new Credentials(clientId, clientSecret);
    }
}
