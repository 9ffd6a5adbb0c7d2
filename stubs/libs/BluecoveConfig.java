package libs;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the configuration of the BlueCove Bluetooth stack (its setConfigProperty), which
 * no package registry serves for Android. It keeps the properties BluetoothClient sets (context,
 * timeouts, OBEX MTU) so that a stack plugged in later can read them with get.
 */
public final class BluecoveConfig {
    private static final ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();

    private BluecoveConfig() {
    }

    /** Stores value under key; null removes the key. */
    public static void set(Object value, String key) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public static Object get(String key) {
        return properties.get(key);
    }
}
