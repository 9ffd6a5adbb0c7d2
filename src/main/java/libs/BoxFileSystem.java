package libs;

import java.nio.charset.Charset;

/**
 * Stand-in: the engine of Box (ShareOptions), a cloud storage reached through its own sign-in
 * service, which is not rebuilt here. It holds the connection settings like every BaseHttp engine,
 * so the storage can be set up and opened; signing in and every remote operation end in
 * BaseHttp's not-implemented failure.
 */
public final class BoxFileSystem extends BaseHttp {
    public BoxFileSystem(String address, Charset charset, boolean requireAuth, String proxy, boolean logRequests, boolean loadCookies, boolean userAgentFlag, long pool, String userAgent, int timeout) {
        super(address, charset, requireAuth, proxy, logRequests, loadCookies, userAgentFlag, pool, userAgent, timeout);
    }
}
