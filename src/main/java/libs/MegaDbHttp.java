package libs;

import java.nio.charset.Charset;

/**
 * Stand-in: the engine of the Mega cloud storage (ApiRequestConfig), whose sign-in and encrypted
 * node protocol are not rebuilt here. Like CloudProvider it holds the connection settings of every
 * BaseHttp engine, so the storage can be set up and opened; signing in and every remote
 * operation end in BaseHttp's not-implemented failure.
 */
public final class MegaDbHttp extends BaseHttp {
    /** The app key sent with each request, and whether large transfers are allowed. */
    public final String apiKey;
    public final boolean largeContent;

    public MegaDbHttp(int timeout, long pool, String address, String apiKey, String proxy, String userAgent, Charset charset,
                      boolean largeContent, boolean forceSsl, boolean tls13, boolean forceCookie, boolean keepAlive) {
        super(address, charset, forceSsl, proxy, tls13, forceCookie, keepAlive, pool, userAgent, timeout);
        this.apiKey = apiKey;
        this.largeContent = largeContent;
    }
}
