package libs;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the add-on front ends (Archive, Codecs, Image, Reader, Tagger). The class named by
 * getClassName is loaded on first use from the add-on file (its native libraries unpacked
 * beside it) or else from the installed add-on package, and invoke calls its static methods by
 * name. Failures come back unchecked, with the add-on's own exception as the cause.
 */
public abstract class AddonBase {
    private Class<?> addonClass;

    public abstract Addon getInfo();

    public abstract String getClassName();

    private synchronized Class<?> loadClass() throws Exception {
        if (addonClass != null) {
            return addonClass;
        }
        Addon addon = getInfo();
        if (!addon.checkInstalled(null)) {
            throw new IllegalStateException(addon.displayName + " addon is not installed");
        }
        if (addon.apkPresent) {
            File dir = addon.installDir;
            String[] names = dir.list();
            if (names == null || names.length == 0) {
                String abi = DeviceUtils.getAbis()[0];
                if ("armeabi".equalsIgnoreCase(abi)) {
                    abi = "armeabi-v7a";
                }
                dir.mkdirs();
                BaseAddon.extractLibs(addon.apkFile, dir.getPath(), "lib/" + abi);
            }
            if (addon.classLoader == null) {
                if (Addons.storageDir == null) {
                    Addons.storageDir = AppUtils4.appContext.getDir("addons", 0);
                }
                addon.classLoader = new DexClassLoader(addon.apkFile.getPath(), Addons.storageDir.getPath(),
                        dir.getPath(), ClassLoader.getSystemClassLoader());
            }
            addonClass = addon.classLoader.loadClass(getClassName());
        } else {
            Context ctx = AppUtils4.appContext.createPackageContext(addon.packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            addonClass = ctx.getClassLoader().loadClass(getClassName());
        }
        return addonClass;
    }

    public Object invoke(String methodName, Class<?>[] paramTypes, Object[] args) {
        try {
            Method method = loadClass().getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            // An add-on too old for this call asks for an update.
            getInfo().promptUpdate();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException() != null ? e.getTargetException() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause.getMessage(), cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
