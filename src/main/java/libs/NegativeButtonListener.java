package libs;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;

/**
 * The biometric prompt's Cancel button: the prompt closes itself; the cancellation is reported
 * like the prompt's other outcomes.
 */
public final class NegativeButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        TaggedHolder.logFingerprint(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancel");
    }
}
