/*
 * Builds a network file system whose engine is a MegaDbHttp client made from the constructor's
 * connection settings. It reports itself as always supported and adds two entries to the inherited
 * defaults.
 */
package libs;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

public final class ApiRequestConfig extends NetFileSystem {
    public ApiRequestConfig(final int port, final long timeout, final String hostname, final String encoding, final String credBase64, final String apiKey, final Charset charset, final boolean allow5xx, final boolean allowBinary, final boolean useNewProtocol, final boolean allowTrim, final boolean isSecure) {
        // An apiKey that StringUtils2.isEmpty accepts is replaced by the fixed placeholder key.
        // Note the engine takes isSecure before allow5xx, unlike this constructor's order.
        this.engine = new MegaDbHttp(
                port, timeout, hostname, !StringUtils2.isEmpty(apiKey) ? apiKey :
                "YOUR_APP_KEY",
                encoding, credBase64, charset, isSecure, allow5xx, allowBinary, useNewProtocol, allowTrim);
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final LinkedHashMap getDefaults() {
        // The inherited map is extended rather than replaced, so base entries stay and only these
        // two keys are overridden.
        LinkedHashMap m = super.getDefaults();
        m.put("api_key", "");
        m.put("cache_data", "yes");
        return m;
    }
}
