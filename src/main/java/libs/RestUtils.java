/*
 * REST helpers. The first parses date strings in GMT into epoch milliseconds, with -1 meaning no
 * date. The second attaches a TLS socket factory, a certificate-chain cleaner and an optional
 * hostname verifier to an HttpClient, but only in the cases that need them.
 */
package libs;

import java.lang.String;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.net.ssl.X509TrustManager;

public abstract class RestUtils {
    /**
     * A shared instance, so the identity check in parseDate skips reassigning a formatter that
     * already holds it.
     */
    public static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    /**
     * Returns -1 for an empty or unparseable value, and logs the parse failure. The caller's
     * formatter is switched to GMT and stays that way, and since SimpleDateFormat keeps state, one
     * formatter must not be used by several threads at once.
     */
    public static long parseDate(String value, SimpleDateFormat simpleDateFormat) {
        if (StringUtils2.isEmpty(value)) {
            return -1L;
        }
        try {
            TimeZone timeZone = simpleDateFormat.getTimeZone();
            if (timeZone != gmtZone) {
                simpleDateFormat.setTimeZone(gmtZone);
            }
            return simpleDateFormat.parse(value).getTime();
        } catch (Throwable th) {
            AppLogger.errorFormat("ParseDate", "REST", StringUtils2.stackTraceOf(th));
            return -1L;
        }
    }

    /**
     * When allowAll is false, authMethod is null and DeviceInfo.isSupported() is true, the client
     * is returned untouched. Otherwise allowAll picks the permissive trust manager and an
     * accept-all hostname verifier, while a false allowAll keeps the standard trust manager. z is
     * passed on to the socket factory.
     */
    public static HttpClient createClient(AuthMethod authMethod, HttpClient client, boolean allowAll, boolean z) {
        X509TrustManager trustManager;
        try {
            if (allowAll || null != authMethod || !DeviceInfo.isSupported()) {
                if (!allowAll) {
                    trustManager = TrustManagers.standard;
                } else {
                    trustManager = TrustManagers.permissive;
                }

                ConscryptSocketFactory socketFactory = new ConscryptSocketFactory(trustManager, authMethod, z);

                // Check
                if (null == trustManager) {
                    // A null trust manager stops the method before any field of the client is
                    // changed.
                    throw new NullPointerException("trustManager == null");
                }
                client.sslSocketFactory = socketFactory;

                client.certificateChainCleaner = DeviceInfo.chainCleanerFor(trustManager);

                if (allowAll) {
                    client.hostnameVerifier = new AllowAllHostnameVerifier();
                }
            }

            // Return
            return client;
        } catch (Throwable th) {
            // A failure is logged and handed to ErrorThrower.throwRuntime, and the null return is
            // reached only if that call returns.
            AppLogger.errorTagged("RestUtil", StringUtils2.stackTraceOf(th));
            ErrorThrower.throwRuntime(th);
            return null;
        }
    }

}
