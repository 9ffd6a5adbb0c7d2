/*
 * Implements the fingerprint module on the platform BiometricPrompt: hardware and enrollment
 * checks query BiometricManager through BiometricCompat, and authenticate shows a prompt whose
 * callbacks run on the main-thread executor built in the constructor. Failures in any step are
 * logged through the supplied callback instead of propagating.
 */
package libs;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.fenbemex.AppImpl;

public final class BiometricReprintModule implements FingerprintModule {
    public final android.content.Context context;
    /**
     * Wraps the main handler so prompt and negative-button callbacks are delivered on the main
     * thread.
     */
    public final HandlerExecutor callbackHandler;
    public final LoadCallback logger;

    public BiometricReprintModule(AppImpl app, LoadCallback logger) {
        this.callbackHandler = new HandlerExecutor(AppUtils4.mainHandler());
        this.context = app.getApplicationContext();
        this.logger = logger;
    }

    @Override
    public final int getSensorType() {
        return 2;
    }

    @Override
    public final boolean isHardwarePresent() {
        try {
            BiometricManager mgr = context.getSystemService(BiometricManager.class);
            // Hardware counts as present for every canAuthenticate result except 12, and a missing
            // manager service means none.
            return mgr != null && BiometricCompat.canAuthenticate(mgr) != 12;
        } catch (Exception e) {
            logger.onError("BiometricReprintModule: isHardwarePresent failed", e);
            return false;
        }
    }

    @Override
    public final boolean hasEnrolledFingerprints() {
        try {
            BiometricManager mgr = context.getSystemService(BiometricManager.class);
            // Only a result of 0 means enrolled; other codes, and a missing manager, give false.
            return mgr != null && BiometricCompat.canAuthenticate(mgr) == 0;
        } catch (Exception e) {
            logger.onError("BiometricReprintModule: hasFingerprintRegistered failed", e);
            return true;
        }
    }

    @Override
    public final void authenticate(CancelableSignal cancellationSignal, TaggedHolder callback) {
        BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                .setTitle("Biometric Authentication")
                .setNegativeButton("Cancel", callbackHandler, new NegativeButtonListener())
                .build();
        // The wrapper's signal is cast to the platform CancellationSignal before the try, so
        // getSignal must hold that type or a ClassCastException escapes.
        CancellationSignal signal = cancellationSignal == null ? null : (CancellationSignal) cancellationSignal.getSignal();
        try {
            // Results reach the caller's holder through BiometricCallback; a synchronous throw
            // here is logged and reported via logFingerprint.
            prompt.authenticate(signal, callbackHandler, new BiometricCallback(callback));
        } catch (Exception e) {
            logger.onError("BiometricReprintModule: authenticate failed", e);
            TaggedHolder.logFingerprint(0, "Authentication failed");
        }
    }
}
