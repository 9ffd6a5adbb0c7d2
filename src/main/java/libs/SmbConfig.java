package libs;

import java.util.Properties;

/**
 * The SMB client's settings, by "jcifs.*" key; a setting that is missing or not a number gives
 * the caller's default.
 */
public final class SmbConfig {
    public static final Properties properties = new Properties();

    private SmbConfig() {
    }

    public static int getInt(String key, int defaultValue) {
        String value = properties.getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                AppLogger.errorTagged("SmbConfig", "not a number: " + key + "=" + value);
            }
        }
        return defaultValue;
    }
}
