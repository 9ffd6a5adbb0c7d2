/*
 * Rewrites a file's EXIF or XMP metadata by streaming it through a writer method that the supplied
 * callback invokes by name, writing into a temporary sibling file and then swapping that file in.
 * Both public methods pass the same arguments to one shared routine and differ only in the method
 * name. The original is deleted before the temporary file takes its name, and a failed delete
 * removes the temporary file instead. Any Throwable on the way is logged under the EXIF tag and
 * reported as false.
 */
package libs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ExifWriter {

    public static final int DEFAULT_FLAGS = 0;

    static {
        Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    public static boolean writeExif(FileEntry7 entry, ActionCallback2 actionCallback2, Map linkedHashMap, boolean z) {
        return write("writeExif", entry, actionCallback2, linkedHashMap, z);
    }

    /** The same as writeExif, with the add-on's XMP writer. */
    public static boolean writeXmp(FileEntry7 entry, ActionCallback2 actionCallback2, Map linkedHashMap, boolean z) {
        return write("writeXMP", entry, actionCallback2, linkedHashMap, z);
    }

    // Writes the tags into a temporary copy, then replaces the original with it.
    private static boolean write(String method, FileEntry7 entry, ActionCallback2 actionCallback2, Map linkedHashMap, boolean z) {
        try {
            AbstractFileSystem view = entry.getFileSystem();
            // The temporary file sits next to the original and is named from its path, a dash and
            // its suffix, so a path "a/b.jpg" with suffix "tmp" would give "a/b.jpg-tmp".
            FileEntry7 tempEntry = FileEntry7.create(entry.path + "-" + entry.suffix, "", view, false);
            InputStream input = null;
            OutputStream output = null;

            try {
                input = entry.openStream(0L);
                output = tempEntry.openOutputStream(false);
                // The parameter types must match the target method's signature exactly: input
                // stream, output stream, the tag map, the flag as a primitive boolean, and the
                // callback's host.
                actionCallback2.invoke(method, new Class[]{InputStream.class, OutputStream.class, java.lang.Object.class, Boolean.TYPE, java.lang.Object.class}, new java.lang.Object[]{input, output, linkedHashMap, Boolean.valueOf(z), actionCallback2.host});
                // Output is closed before the delete and rename so every byte has reached the
                // temporary file; the closeQuietly calls below only cover paths that fail earlier.
                output.close();
                if (entry.delete(0)) {
                    FileEntry7 renamed = tempEntry.getFileSystem().rename(tempEntry, entry.getName());
                    if (renamed != null) {
                        DeviceInfo.added(renamed);
                    }
                } else {
                    tempEntry.delete(0);
                    return false;
                }
                // True is returned even when the rename yields null; only a non-null renamed entry
                // is registered through DeviceInfo.added.
                return true;
            } finally {
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(input);
            }
        } catch (Throwable e) {
            AppLogger.errorTagged("EXIF", StringUtils2.describeThrowable(e));
            return false;
        }
    }
}
