package libs;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB permission checks of the USB storage helper.
 */
public final class UsbPermissionUtils {
    private UsbPermissionUtils() {
    }

    /** Whether the app may open device; false without a UsbManager. */
    public static boolean hasPermission(UsbDevice device, UsbManager manager) {
        return device != null && manager != null && manager.hasPermission(device);
    }
}
