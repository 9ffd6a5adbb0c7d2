/*
 * Wraps a volume object and calls its operations by name through ByteOrder2.invokeMethod, turning
 * failures into default values or exceptions. The root path is fetched once in the constructor and
 * later joined with a fixed config file name. File-info calls return an Object array that
 * toFileInfo maps into a ResourcePath.
 */
package libs;

import java.io.InputStream;

public final class EncfsVolume {
    public final Object volume;
    public final String rootPath;

    public EncfsVolume(ErrorReporter2 volume) {
        this.volume = volume;
        String rootPath;
        try {
            rootPath = (String) ByteOrder2.invokeMethod(volume, "getRootVolumePath", new Class[0], new Object[0]);
        } catch (Throwable ignored) {
            // Any failure, including a non-String result, leaves the root path null rather than
            // failing construction.
            rootPath = null;
        }
        this.rootPath = rootPath;
    }

    /**
     * Expects id, label, name, MIME type, directory flag, size and modification time in that
     * order; a null array yields null.
     */
    public static ResourcePath toFileInfo(Object[] array) {
        if (array == null) {
            return null;
        }
        String id = (String) array[0];
        String label = (String) array[1];
        String name = (String) array[2];
        String mimeType = (String) array[3];
        // the remaining entries are type-checked but not used
        boolean directory = (Boolean) array[4];
        long size = (Long) array[5];
        long lastModified = (Long) array[6];
        return new ResourcePath(id, name, mimeType, (byte) 0);
    }

    public final boolean exists(String path) {
        try {
            return (boolean) ByteOrder2.invokeMethod(volume, "exists", new Class[]{String.class}, new Object[]{path});
        } catch (Throwable ignored) {
            // Any failure during the check reads as the path not existing.
            return false;
        }
    }

    public final ResourcePath fetchFileInfo(String file) {
        try {
            return toFileInfo((Object[]) ByteOrder2.invokeMethod(volume, "getFileInfo", new Class[]{String.class}, new Object[]{file}));
        } catch (Throwable ignore) {
            throw new RuntimeException();
        }
    }

    public final String getConfigPath() {
        return BuilderUtils.concat(new StringBuilder(), rootPath, "/.encfs6.xml");
    }

    public final InputStream openStream(String file) {
        try {
            return (InputStream) ByteOrder2.invokeMethod(volume, "openInputStream", new Class[]{String.class}, new Object[]{file});
        } catch (Throwable e) {
            ErrorThrower.throwIoMessage(e.getMessage());
            return null;
        }
    }
}
