/*
 * Builds the one connection manager registered under the name "server" and gives it a
 * ConnectionLogger at the level read from shared config. The static registry keeps that name
 * taken, so constructing a second instance is rejected.
 */
package libs;

import java.util.HashMap;
import java.util.Properties;

public final class ConnectionManager {
    public static final HashMap registry = new HashMap();
    public final java.lang.String name;
    public final HashMap channels;
    public final ThreadLocal threadState;
    public final ConnectionLogger connectionLogger;

    public ConnectionManager() {
        ConfigStore config = LimbOps.getConfig();
        Properties properties;
        // The config lock covers only fetching the Properties object; the property lookup below
        // runs outside it.
        synchronized (config) {
            properties = config.properties;
        }
        // An absent property falls back to "NONE".
        int logLevel = MiscUtils.parseLevel(properties.getProperty("maverick.log.connection.level", "NONE"));
        this.channels = new HashMap();
        this.threadState = new ThreadLocal();
        if (registry.containsKey("server")) {
            ErrorThrower.throwIllegalArgumentMessage("There is already a connection manager registered named server");
            throw null;
        }
        this.name = "server";
        registry.put("server", this);
        this.connectionLogger = new ConnectionLogger(logLevel, this);
    }
}
