/*
 * Reads one named property inside a PrivilegedAction. Source 0 reads the security properties, and
 * any other value reads the system properties.
 */
package libs;

import java.security.PrivilegedAction;
import java.security.Security;

public final class PropertyReader implements PrivilegedAction {
    public final byte source;  // 0=Security, otherwise System
    public final String key;

    public PropertyReader(byte source, String key) {
        this.source = source;
        this.key = key;
    }

    @Override
    public final Object run() {
        switch (this.source) {
            case 0:
                // Both lookups return null when the key is not set.
                return Security.getProperty(this.key);
            default:
                return System.getProperty(this.key);
        }
    }
}
