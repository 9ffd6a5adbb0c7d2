package libs;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the Bluetooth stack, by name: "bluecove.android.context" is the Android context
 * that its device scan (ScanThread) and OBEX transfers (ObexPushTask) run in.
 */
public final class PropertyUtils {
    private static final ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();

    private PropertyUtils() {
    }

    /**
     * A null value removes the setting. A context is kept as its application context, so that the
     * activity that sets it is not held after it is gone.
     */
    public static void setProperty(String name, Object value) {
        if (value instanceof Context && ((Context) value).getApplicationContext() != null) {
            value = ((Context) value).getApplicationContext();
        }
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public static Object getProperty(String name) {
        return properties.get(name);
    }
}
