package libs;

import android.hardware.biometrics.BiometricManager;
import android.os.Build;

/**
 * BiometricManager.canAuthenticate across API levels: from API 30 for weak (class 2) biometrics,
 * before that the one-argument-free form. 0 is success, 11 nothing enrolled, 12 no hardware.
 */
public final class BiometricCompat {
    private BiometricCompat() {
    }

    @SuppressWarnings("deprecation")
    public static int canAuthenticate(BiometricManager manager) {
        if (Build.VERSION.SDK_INT >= 30) {
            return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        }
        return manager.canAuthenticate();
    }
}
