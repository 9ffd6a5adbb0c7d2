package libs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The Wi-Fi side of the device's network state. */
public final class WifiUtils {

    /** The device's IPv4 address on the connected Wi-Fi network, or null when there is none. */
    public static String getIpAddress() {
        try {
            WifiManager manager = (WifiManager) AppUtils4.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
            int ip = info != null ? info.getIpAddress() : 0;
            // WifiInfo holds the address little-endian, as intToIp reads it.
            return ip != 0 ? NetInfo.intToIp(ip) : null;
        } catch (Throwable th) {
            return null;
        }
    }
}
