package libs;

import java.util.HashMap;

/**
 * Makers and brands whose Android 12 systems provide dynamic colours, keyed in lower case.
 */
public final class DynamicColorDevices {
    public static final HashMap byManufacturer = new HashMap<>();
    public static final HashMap byBrand = new HashMap<>();

    static {
        DeviceSupport android12 = new DeviceSupport(31);
        for (String maker : new String[]{"fcnt", "google", "hmd global", "infinix", "infinix mobility limited", "itel",
                "kyocera", "lenovo", "lge", "meizu", "motorola", "nothing", "oneplus", "oppo", "realme", "robolectric",
                "samsung", "sharp", "shift", "sony", "tcl", "tecno", "tecno mobile limited", "vivo", "wingtech", "xiaomi"}) {
            byManufacturer.put(maker, android12);
        }
        byBrand.put("asus", android12);
        byBrand.put("jio", android12);
    }
}
