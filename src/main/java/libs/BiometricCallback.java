/*
 * Reports biometric prompt outcomes: errors, failed matches and help hints go to
 * TaggedHolder.logFingerprint, and a successful match marks the owner's AlertDialogBuilder as
 * authenticated and fires its success callback.
 */
package libs;

import android.hardware.biometrics.BiometricPrompt;

public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final TaggedHolder owner;

    public BiometricCallback(TaggedHolder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAuthenticationError(int code, CharSequence message) {
        // Error codes 5 and 10 are ignored, all others are reported
        if (code != 1 && code != 3 && (code == 5 || code != 7 && code != 9 && code == 10)) {
            return;
        }
        TaggedHolder.logFingerprint(code, message);
    }

    @Override
    public final void onAuthenticationFailed() {
        // A failed match comes with no framework code, so it is logged with code 0.
        TaggedHolder.logFingerprint(0, "Not recognized");
    }

    @Override
    public final void onAuthenticationHelp(int code, CharSequence message) {
        TaggedHolder.logFingerprint(code, message);
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        // owner.state must be an AlertDialogBuilder, or this cast throws.
        AlertDialogBuilder host = (AlertDialogBuilder) this.owner.state;
        // The flag is set before dispatch, so the success callback already sees it as true.
        host.authenticated = true;
        host.successCallback.dispatch();
    }
}
