/*
 * Uncaught-exception handler that logs each failure and drops a set of recognised errors.
 * Everything else goes to the handler it replaced, after which the process is killed. The replaced
 * handler is given at construction and may be null.
 */
package libs;

import android.os.Process;
import android.util.Log;

import com.fenbemex.AppImpl;

import java.util.Locale;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previousHandler = previous;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        Log.e("FC", String.valueOf(ex));
        AppLogger.log("E", "FC", "########## FC ##########\n", ex);
        String simpleName = ex.getClass().getSimpleName();
        // Lowercased with a fixed English locale, so the contains checks below match the lowercase
        // patterns whatever the device locale.
        String message = ex.toString().toLowerCase(Locale.ENGLISH);
        boolean recycled =
                ex instanceof RuntimeException
                        && message.contains("trying to use a recycled bitmap");
        // Known crashes are ignored; recycled-bitmap crashes only for the first ten times
        if ("CannotDeliverBroadcastException".equalsIgnoreCase(simpleName)
                || "TransactionTooLargeException".equalsIgnoreCase(simpleName)
                || "OutOfMemoryError".equalsIgnoreCase(simpleName)
                || recycled
                || message.contains("sevenzip")
                || message.contains("zstdmt_compressstream")
                || message.contains("fpdfpageobj_gettype")) {
            // The other listed errors return here and the process keeps running. A recycled-bitmap
            // crash returns only while the shared AppImpl counter is below 10; after that it falls
            // through to the shutdown path.
            if (!recycled) {
                return;
            }
            if (AppImpl.recycledBitmapCrashCount < 10) {
                AppImpl.recycledBitmapCrashCount += 1;
                return;
            }
        }
        if (this.previousHandler != null) {
            // Anything thrown by the previous handler is swallowed, so the shutdown steps below
            // still run.
            try {
                this.previousHandler.uncaughtException(thread, ex);
            } catch (Throwable ignored) {
            }
        }
        // Sets the activity shutdown flag before killing this process. System.exit(2) follows if
        // killProcess returns.
        com.fenbemex.activities.BaseActivity.shutdown = true;
        Process.killProcess(Process.myPid());
        System.exit(2);
    }
}
