/*
 * Stops a HandlerThread with quitSafely, which lets messages that are already due finish first.
 */
package libs;

import android.os.HandlerThread;

public abstract class HandlerThreadUtil {

    public static void stopThread(final HandlerThread thread) {
        thread.quitSafely();
    }

}
