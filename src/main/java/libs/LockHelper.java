package libs;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.util.HashMap;

/**
 * Wi-Fi and wake locks held by the servers while they run, one of each per tag; acquiring a held
 * tag again and releasing a free one do nothing.
 */
public final class LockHelper {
    public static final HashMap<String, WifiManager.WifiLock> wifiLocks = new HashMap<>();
    public static final HashMap<String, PowerManager.WakeLock> wakeLocks = new HashMap<>();

    public static synchronized void acquireWifiLock(String tag) {
        try {
            if (!wifiLocks.containsKey(tag)) {
                WifiManager wm = (WifiManager) AppUtils4.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
                lock.acquire();
                wifiLocks.put(tag, lock);
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("LockHelper", "WIFI_LOCK " + tag + " > " + StringUtils2.describeMessage(th));
        }
    }

    public static synchronized void acquireWakeLock(String tag) {
        try {
            if (!wakeLocks.containsKey(tag)) {
                PowerManager pm = (PowerManager) AppUtils4.appContext.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fenbemex:" + tag);
                lock.acquire();
                wakeLocks.put(tag, lock);
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("LockHelper", "WAKE_LOCK " + tag + " > " + StringUtils2.describeMessage(th));
        }
    }

    public static synchronized void releaseWifiLock(String tag) {
        WifiManager.WifiLock lock = wifiLocks.remove(tag);
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    public static synchronized void releaseWakeLock(String tag) {
        PowerManager.WakeLock lock = wakeLocks.remove(tag);
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
