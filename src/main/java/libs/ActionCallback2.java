package libs;

import java.io.InputStream;
import java.util.Map;

/**
 * Calls into the Tagger add-on (tag editor and metadata library) by reflection. Each method
 * invokes the add-on's method of the same name; host, the add-on's context, is handed to the
 * calls that take one. When the add-on lacks a method, it is offered for update.
 */
public final class ActionCallback2 extends BaseAddon {

    @Override
    public Addon getConfig() {
        return Addons.tagger;
    }

    @Override
    public String getCommandsClassName() {
        return Addons.tagger.packageName.concat(".Commands");
    }

    public java.lang.Object invoke(String methodName, Class<?>[] paramTypes, java.lang.Object[] args) {
        return invokeMethod(methodName, paramTypes, args);
    }

    public java.lang.Object asyncInvokeMethod(String methodName, Class<?>[] paramTypes, java.lang.Object[] args) {
        return invokeMethod(methodName, paramTypes, args);
    }

    public Map<String, String> readTags(InputStream in, long size) {
        return (Map<String, String>) invokeMethod("readTags", new Class[]{InputStream.class, long.class}, new java.lang.Object[]{in, size});
    }

    public java.lang.Object getHandle(java.lang.Object tagFile) {
        return invokeMethod("getHandle", new Class[]{java.lang.Object.class}, new java.lang.Object[]{tagFile});
    }

    /** Only the Encrypt add-on decrypts; the Tagger never does. */
    @Override
    public byte[] decryptBytes(CryptoVolume volume, byte[] data, byte[] iv) {
        throw new UnsupportedOperationException(getConfig().packageName);
    }

    @Override
    public String toFilename(byte[] data) {
        throw new UnsupportedOperationException(getConfig().packageName);
    }
}
