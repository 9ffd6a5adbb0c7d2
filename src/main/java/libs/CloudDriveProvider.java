package libs;

import java.nio.charset.Charset;

/**
 * Stand-in: the engine of the cloud storages of OAuthProvider kinds 5, 7, 10 and 11 (kind tells which), each
 * reached through its own sign-in service, which is not rebuilt here. It holds the connection
 * settings like every BaseHttp engine, so the storage can be set up and opened; signing in and
 * every remote operation end in BaseHttp's not-implemented failure.
 */
public final class CloudDriveProvider extends BaseHttp {
    public final byte kind;

    public CloudDriveProvider(String address, Charset charset, boolean requireAuth, String proxy, boolean logRequests, boolean loadCookies, boolean userAgentFlag, long pool, String userAgent, int timeout, byte kind) {
        super(address, charset, requireAuth, proxy, logRequests, loadCookies, userAgentFlag, pool, userAgent, timeout);
        this.kind = kind;
    }
}
