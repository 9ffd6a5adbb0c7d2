/*
 * Static wrappers over Android's AppOpsManager for looking up the service, the calling package and
 * the mode of an operation.
 */
package libs;

import android.app.AppOpsManager;
import android.content.Context;

public abstract class AppOpsHelper {
    public static AppOpsManager getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static String getPackageName(Context context) {
        return context.getOpPackageName();
    }

    public static int checkOp(AppOpsManager appOpsManager, String label, int uid, String callingPackage) {
        // With no manager available, the check answers 1 instead of querying the system.
        if (appOpsManager == null) {
            return 1;
        }
        return appOpsManager.checkOpNoThrow(label, uid, callingPackage);
    }
}
