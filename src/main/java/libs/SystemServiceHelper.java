/*
 * Looks up android.os.ServiceManager.getService(String) by reflection once, when the class loads.
 * If the class or method is missing, a warning is logged and getServiceMethod stays null.
 * serviceCache starts empty.
 */
package libs;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class SystemServiceHelper {
    public static final Method getServiceMethod;
    public static final HashMap serviceCache;

    static {
        HashMap hashMap = new HashMap();
        serviceCache = hashMap;
        new HashMap();
        Method method = null;
        try {
            method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
        } catch (ClassNotFoundException cnf) {
            Log.w("SystemServiceHelper", Log.getStackTraceString(cnf));
        } catch (NoSuchMethodException nsm) {
            Log.w("SystemServiceHelper", Log.getStackTraceString(nsm));
        }
        getServiceMethod = method;
    }
}
