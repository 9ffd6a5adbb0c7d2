package libs;

import java.util.Properties;

/**
 * The settings of the SSH code ("maverick.*" keys such as maverick.log.connection.level): keys
 * set here, else the system properties. Read under this object's lock; LimbOps.getConfig() gives
 * the shared one.
 */
public final class ConfigStore {
    public final Properties properties = new Properties(System.getProperties());
}
