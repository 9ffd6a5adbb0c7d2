package libs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenbemex.ProgressListener;

import org.w3c.dom.Element;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Path, entry, menu, XML and default-key helpers under the name most callers use; the work is
 * done by PathUtils.
 */
public abstract class AppUtils3 extends PathUtils {

    // Download links, as the download engine (AbstractBase.startDownload) takes them.

    /** The link itself; encode percent-encodes what may not stand in a URL. */
    public static String toUrl(String url, boolean encode) {
        return encode ? IoUtils.encodeUrl(url) : url;
    }

    /** The entry of a download link, a folder when folder. */
    public static FileEntry7 toDownloadItem(String url, boolean folder) {
        return FileEntry7.create(url, "", EncryptionChecker.get(url), folder);
    }

    // Entries by path.

    public static FileEntry7 getEntry(String path) {
        return getEntryForPath(path);
    }

    public static FileEntry7 getFileEntry(String path) {
        return getEntryForPath(path);
    }

    public static FileEntry7 fromPath(String path) {
        return getEntryForPath(path);
    }

    public static FileEntry7 fromPath(String path, boolean folder) {
        return obtainEntry(path, folder);
    }

    public static FileEntry7 resolve(String path) {
        return getEntryForPath(path);
    }

    public static FileEntry7 resolveEntry(String path) {
        return getEntryForPath(path);
    }

    public static FileEntry7 resolveFile(String path) {
        return getEntryForPath(path);
    }

    public static FileEntry7 getParentEntry(String path) {
        return getEntryForPath(path);
    }

    public static FileEntry7 newEntry(String path) {
        return getEntryForPath(path);
    }

    /** The entry when it exists, else null. */
    public static FileEntry7 findEntry(String path) {
        return findEntryOrNull(path);
    }

    public static FileEntry7 findFileEntry(String path) {
        return findEntryOrNull(path);
    }

    public static ArrayList listFiles(String path) {
        return listChildren(path);
    }

    public static ArrayList listEntries(String path) {
        return listChildren(path);
    }

    /** Adds entry and, for a folder, everything below it to list, each folder before its content. */
    public static void collectFiles(AbstractFileSystem fs, FileEntry7 entry, java.util.List list) {
        list.add(entry);
        if (entry.isDirectory) {
            for (Object child : fs.listChildren(entry.path)) {
                collectFiles(fs, (FileEntry7) child, list);
            }
        }
    }

    /** Lists the folder, handing each child to the filter. */
    public static FileEntry7 listFiles(String path, TypeProbe filter) {
        return EncryptionChecker.get(path).listEntries(path, filter);
    }

    public static FileEntry7 scanDirectory(String path, TypeProbe filter) {
        return listFiles(path, filter);
    }

    /** A free name for a new item at path. */
    public static String uniqueName(String path) {
        return getFileName(path);
    }

    public static String uniquePath(String path) {
        return getFileName(path);
    }

    /** A free path for an item going to path, numbered from index on; ext is the file system's naming hint. */
    public static String uniqueName(String ext, String path, java.util.concurrent.atomic.AtomicInteger index) {
        return EncryptionChecker.get(path).getUniquePath(false, path, ext, index, false, false);
    }

    // Streams.

    public static InputStream openStream(String path) {
        return openInputStream(0L, path);
    }

    public static InputStream fetchStream(long seek, String path) {
        return openInputStream(seek, path);
    }

    public static InputStream openLinkStream(long seek, String path) {
        return openInputStream(seek, path);
    }

    public static OutputStream openOutput(long seek, String path) {
        return openOutputStream(seek, path);
    }

    // Copies.

    public static FileEntry7 copyToPath(FileEntry7 entry, String path, boolean cross) {
        return copyFromSource(entry, path, cross);
    }

    public static FileEntry7 copyEntryTo(FileEntry7 entry, String path) {
        return copyFromStream(entry, path);
    }

    /** Copies the file at from to the path to; false when it could not be read or written. */
    public static boolean copyFile(String from, String to, ProgressListener listener, String password, boolean cross, boolean overwrite) {
        try {
            FileEntry7 source = getEntryForPath(from);
            return source != null && copyFromSource(source, to, cross) != null;
        } catch (Throwable th) {
            AppLogger.errorTagged("AppUtils", "COPY " + from + " > " + StringUtils2.describeMessage(th));
            return false;
        }
    }

    public static boolean extractTo(String archivePath, String outputPath, ProgressListener listener, String password, boolean extractSub, boolean overwrite) throws Exception {
        return extractArchive(archivePath, outputPath, listener, password, extractSub, overwrite);
    }

    /** Writes the wipe patterns over the file's content. */
    public static void overwriteEntry(FileEntry7 entry, ProgressListener listener) {
        writeBuffers(entry, listener);
    }

    /** The seed bytes packed into an archive of the given extension. */
    public static byte[] transformBytes(String extension, byte[] seed) {
        return roundTripLzma(extension, seed);
    }

    public static byte[] toResult(String extension, byte[] seed) {
        return roundTripZip(extension, seed);
    }

    // Tasks.

    public static void post(BackgroundTask2 task, Object... data) {
        notifyTask(task, data);
    }

    public static void dispatchTask(BackgroundTask2 task, Object... data) {
        notifyTask(task, data);
    }

    public static void executeTask(BackgroundTask2 task, Object[]... data) {
        notifyTask(task, (Object[]) data);
    }

    // Menus.

    public static ArrayList inflateMenu(Context context, int menuId) {
        return loadMenuItems(context, menuId);
    }

    public static ArrayList inflateItems(Context context, int menuId) {
        return loadMenuItems(context, menuId);
    }

    public static ArrayList loadMenu(Context context, int menuId) {
        return loadMenuItems(context, menuId);
    }

    public static ArrayList buildButtonItems(Context context, int menuId, boolean isConfigure, Drawable dummyIcon, Drawable dialogIcon, Drawable tab2) {
        return buildMenuItems(context, menuId, isConfigure, dummyIcon, dialogIcon, tab2);
    }

    // XML.

    public static Element getChildElement(String name, Element parent) {
        return findChildElement(name, parent);
    }

    public static Element readXmlData(String name, Element parent) {
        return findChildElement(name, parent);
    }

    public static String getChildText(String name, Element parent) {
        return getElementText(name, parent);
    }

    public static String childText(String name, Element parent) {
        return getElementText(name, parent);
    }

    public static String readXmlStatus(String name, Element parent) {
        return getElementText(name, parent);
    }

    // Values kept encrypted with the app's default key.

    public static byte[] generateKey(boolean primary) {
        return deriveKey(primary);
    }

    public static String encryptWithDefault(String text) {
        return encryptWithDefaultKey(text);
    }

    public static String encrypt(String text) {
        return encryptWithDefaultKey(text);
    }

    public static String encode(String text) {
        return encryptWithDefaultKey(text);
    }

    public static String encodeValue(String text) {
        return encryptWithDefaultKey(text);
    }

    public static String encodeText(String text) {
        return encryptWithDefaultKey(text);
    }

    public static String encodeProperties(String text) {
        return encryptWithDefaultKey(text);
    }

    public static String String(String text) {
        return encryptWithDefaultKey(text);
    }

    /** The text encrypted with key, or "" when it is empty or cannot be encrypted. */
    public static String encryptString(String text, byte[] key) {
        return encryptOrEmpty(text, key);
    }

    public static String encryptText(String text, byte[] key) {
        return encryptOrEmpty(text, key);
    }

    // Network.

    public static String getLocalIpAddress() {
        return AddressParser.getLocalIp();
    }

    public static String getHostAddress() {
        return AddressParser.getLocalIp();
    }
}
