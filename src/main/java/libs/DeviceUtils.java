/*
 * Derives a readable device name and the supported ABI list from android.os.Build fields; the name
 * logic uses capitalizeWords.
 */
package libs;

import android.os.Build;

import java.util.Locale;

public abstract class DeviceUtils extends Build {
    public static Boolean cached;

    // Device checks whose results are not used
    static {
        java.lang.String brand = Build.BRAND;
        brand.compareTo("chromium");
        brand.compareTo("generic");
        java.lang.String board = Build.BOARD;
        "jordan".equals(board);
        java.lang.String device = Build.DEVICE;
        "bravo".equals(device);
        "galaxys2".equals(device);
        if("htcleo".equals(device)) {
            "leo".equals(device);
        }
        "aries".equals(board);
        "umts_sholes".equals(device);
        if(!"mione".equals(device) && !"mione_plus".equals(device)) {}
        "passion".equals(device);
        "crespo".equals(device);
        "p990".equals(device);
        device.startsWith("vibrant");
    }

    /**
     * Upper-cases the first letter at the start or after whitespace. Non-letters pass through and
     * do not clear the pending flag, so "4g phone" becomes "4G Phone". When StringUtils2.isEmpty
     * holds, s is returned unchanged.
     */
    public static java.lang.String capitalizeWords(java.lang.String s) {
        java.lang.String result;
        if(StringUtils2.isEmpty(s)) {
            result = s;
        }
        else {
            char[] chars = s.toCharArray();
            result = "";
            int capitalizeNext = 1;
            int length = chars.length;
            int index = 0;
            while(index < length) {
                char c = chars[index];
                if((capitalizeNext != 0) && (Character.isLetter(c))) {
                    capitalizeNext = 0;
                    result = new StringBuilder(result).append(Character.toUpperCase(c)).toString();
                }
                else {
                    if(Character.isWhitespace(c)) {
                        capitalizeNext = 1;
                    }

                    result = new StringBuilder(result).append(c).toString();
                }

                ++index;
            }
        }

        return result;
    }

    /**
     * Falls back to Build.DEVICE when the manufacturer reads "unknown" in any case. A model that
     * starts with the maker (case-sensitive) is capitalized and returned. Otherwise the brand is
     * "HTC" or the capitalized maker, and a model already starting with it (ignoring case) is
     * returned as is. For maker "samsung" and model "SM-G900" the result joins "Samsung", " " and
     * "SM-G900".
     */
    public static java.lang.String getDeviceName() {
        java.lang.String maker = Build.MANUFACTURER;
        if("unknown".equalsIgnoreCase(maker)) {
            maker = Build.DEVICE;
        }

        java.lang.String model = Build.MODEL;
        if(model.startsWith(maker)) {
            return capitalizeWords(model);
        }

        java.lang.String brand = "HTC";
        if(!maker.equalsIgnoreCase(brand)) {
            brand = capitalizeWords(maker);
        }

        if(model.toLowerCase(Locale.ROOT).startsWith(brand.toLowerCase(Locale.ROOT))) {
            return model;
        }

        return StringUtils.concat(brand, " ", model);
    }

    /**
     * Lists every supported ABI when DeviceInfo.isLollipop holds; otherwise returns a one-element
     * array holding CPU_ABI.
     */
    public static java.lang.String[] getAbis() {
        if(DeviceInfo.isLollipop()) {
            return Build.SUPPORTED_ABIS;
        }

        return new java.lang.String[]{Build.CPU_ABI};
    }
}
