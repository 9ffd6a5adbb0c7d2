package libs;

import android.os.Build;

/**
 * Whether a device family offers dynamic (wallpaper-based) colours, from the SDK level on which
 * its system first ships them.
 */
public final class DeviceSupport {
    public final int minSdk;

    public DeviceSupport(int minSdk) {
        this.minSdk = minSdk;
    }

    public final boolean isSupported() {
        return Build.VERSION.SDK_INT >= minSdk;
    }
}
